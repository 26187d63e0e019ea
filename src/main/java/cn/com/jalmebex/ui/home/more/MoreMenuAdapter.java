/*
 * Builds a fixed in-memory list of menu entries and renders each as an item_main_menu cell with a
 * title, an icon and an optional count badge. Each entry is a HashMap holding "name", "needLogin"
 * and "icon", plus optionally "class" (an activity to open) or "tab" (an index); MoreMenuActivity
 * reads these back through getItemAtPosition to decide where a tap goes. generateData runs from
 * the constructor, so the grid has its entries as soon as the adapter is set.
 */
package cn.com.jalmebex.ui.home.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.ui.articles.ArticlesListActivity;
import cn.com.jalmebex.ui.butler.ButlerActivity;
import cn.com.jalmebex.ui.news.NewsActivity;
import cn.com.jalmebex.ui.notice.NoticeActivity;
import cn.com.jalmebex.ui.repair.RepairListActivity;
import cn.com.jalmebex.ui.voucher.MyVoucherListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreMenuAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;

    /**
     * Created once and only cleared and refilled, so callers of getList keep seeing the current
     * contents through the same reference.
     */
    private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

    public MoreMenuAdapter(final Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.generateData();
    }

    /**
     * Refills the same list object, so the grid and any holder of getList see the rebuilt entries.
     */
    public void updata() {
        this.notifyDataSetChanged();
        this.generateData();
    }

    /**
     * Returns the live list, not a copy; changes made through it change what the grid shows.
     */
    public List<HashMap<String, Object>> getList() {
        return this.mList;
    }

    public void generateData() {
        // Cleared first so calling generateData again does not duplicate entries.
        this.mList.clear();

        // Each entry gets its own map because the list stores references; reusing one map would
        // make every row show the last entry.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", "报事报修");
        map.put("needLogin", true);
        map.put("class", RepairListActivity.class);
        map.put("icon", R.drawable.icon_menu_01_01);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "门禁钥匙");
        map.put("needLogin", true);
        // A tab of -1 makes the activity open its door-access screen instead of returning a tab.
        map.put("tab", -1);
        map.put("icon", R.drawable.icon_menu_03);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "商城购物");
        map.put("needLogin", true);
        map.put("icon", R.drawable.icon_menu_09_01);

        map = new HashMap<String, Object>();
        map.put("name", "生活服务");
        map.put("needLogin", false);
        // Tab 1 has no activity of its own here; the menu screen returns it to its caller.
        map.put("tab", 1);
        map.put("icon", R.drawable.icon_menu_07);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        // With no class or tab, the activity recognises this entry by its name.
        map.put("name", "物业缴费");
        map.put("needLogin", true);
        map.put("icon", R.drawable.icon_menu_02_01);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "优惠券");
        map.put("needLogin", true);
        map.put("class", MyVoucherListActivity.class);
        map.put("icon", R.drawable.icon_menu_10);

        map = new HashMap<String, Object>();
        map.put("name", "智慧管家");
        map.put("needLogin", true);
        map.put("icon", R.drawable.icon_menu_11);

        map = new HashMap<String, Object>();
        map.put("name", "邻里互动");
        map.put("needLogin", false);
        map.put("class", ArticlesListActivity.class);
        map.put("icon", R.drawable.icon_menu_08_01);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "物业公告");
        map.put("class", NoticeActivity.class);
        map.put("needLogin", true);
        map.put("icon", R.drawable.icon_menu_06);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "社区新闻");
        // Entries with needLogin false open even when no user is signed in.
        map.put("needLogin", false);
        map.put("class", NewsActivity.class);
        map.put("icon", R.drawable.icon_menu_05);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "管家电话");
        map.put("needLogin", true);
        map.put("class", ButlerActivity.class);
        map.put("icon", R.drawable.icon_menu_04);
        this.mList.add(map);

        map = new HashMap<String, Object>();
        map.put("name", "邻里美厨");
        map.put("needLogin", true);
        map.put("icon", R.drawable.icon_menu_12);
    }

    @Override
    public int getCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    @Override
    public HashMap<String, Object> getItem(final int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The static from call takes the inflater from the parent's context; false keeps the
            // cell unattached so the grid can attach it.
            convertView = this.mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent,
                                                                                 false);
            viewHolder = new ViewHolder();
            viewHolder.linMenu = convertView.findViewById(R.id.lin_menu);
            viewHolder.titleTextView = convertView.findViewById(R.id.tv_title);
            viewHolder.iconImageView = convertView.findViewById(R.id.img_menu);
            viewHolder.txtNumber = convertView.findViewById(R.id.tv_todo_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, Object> map = this.getItem(position);

        // Casts assume "name" is a String and "icon" an Integer drawable id, which every entry
        // above supplies.
        viewHolder.titleTextView.setText((String) map.get("name"));
        viewHolder.iconImageView.setImageResource((Integer) map.get("icon"));
        // The badge appears only when "total" is present and neither 0 nor -1, so a total of 3
        // shows "3"; no entry built here sets "total", so it must come from outside through
        // getList.
        if (map.get("total") != null && (int) map.get("total") != 0
                        && (Integer) map.get("total") != -1) {
            viewHolder.txtNumber.setVisibility(View.VISIBLE);
            viewHolder.txtNumber.setText(map.get("total") + "");
        } else {
            // Hidden again explicitly because a recycled cell may still show a badge from its
            // previous entry.
            viewHolder.txtNumber.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the cell's child views, looked up once when the cell is inflated.
     */
    class ViewHolder {
        LinearLayout linMenu;
        TextView titleTextView;
        TextView txtNumber;
        ImageView iconImageView;
    }

}
