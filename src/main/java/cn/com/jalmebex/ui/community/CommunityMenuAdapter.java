/*
 * Supplies the four fixed community menu entries to a list-style view. generateData fills a list
 * of maps keyed "name", "type" and "icon", and getView binds each map to a recycled row. The same
 * list instance lasts for the adapter's life and is handed out by getList. A caller can therefore
 * add a "total" count to an entry, and it shows as a badge on the next redraw. updata and
 * generateData clear and rebuild every entry, which drops any such counts.
 */
package cn.com.jalmebex.ui.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityMenuAdapter extends BaseAdapter {

  private LayoutInflater mLayoutInflater;
  /**
   * Created once and never reassigned: generateData clears and refills it in place, so the
   * reference returned by getList stays valid.
   */
  private List<HashMap<String, Object>> mList = new ArrayList<>();

  public CommunityMenuAdapter(Context mContext) {
    this.mLayoutInflater = LayoutInflater.from(mContext);
    generateData();
  }

  public void updata() {
    notifyDataSetChanged();
    generateData();
  }

  public List<HashMap<String, Object>> getList() {
    return mList;
  }

  public void generateData() {
    mList.clear();
    HashMap<String, Object> item = new HashMap<>();

    // Each entry needs its own map, because reusing one map for all four would leave every row
    // holding the last values put into it.
    item = new HashMap<>();
    item.put("name", "热门话题");
    item.put("type", "440a818500fe4c77a8fcb519fb5076e4");
    item.put("icon", R.drawable.icon_shzt);
    mList.add(item);

    item = new HashMap<>();
    item.put("name", "二手闲置");
    item.put("type", "2ee605f6126e462598364c72ae2963e6");
    item.put("icon", R.drawable.icon_esxz);
    mList.add(item);

    item = new HashMap<>();
    item.put("name", "社区爆料");
    item.put("type", "b08262a4433b434aae9606b5e978ea60");
    item.put("icon", R.drawable.icon_sqbl);
    mList.add(item);

    item = new HashMap<>();
    item.put("name", "求助");
    item.put("type", "ee8b8cf4f2cf4fb7967121ad32045661");
    item.put("icon", R.drawable.icon_qz);
    mList.add(item);
  }

  @Override
  public int getCount() {
    return mList == null ? 0 : mList.size();
  }

  @Override
  public HashMap<String, Object> getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent, false);
      holder = new ViewHolder();
      holder.linMenu = convertView.findViewById(R.id.lin_menu);
      holder.titleTextView = convertView.findViewById(R.id.tv_title);
      holder.iconImageView = convertView.findViewById(R.id.img_menu);
      holder.txtNumber = convertView.findViewById(R.id.tv_todo_number);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    HashMap<String, Object> item = getItem(position);
    holder.titleTextView.setText((String) item.get("name"));
    holder.iconImageView.setImageResource((Integer) item.get("icon"));
    // No entry built by generateData has a "total", so the badge stays hidden unless a caller adds
    // one. A total of 0 or -1 is hidden as well, while a total of 3 shows the text "3".
    if (item.get("total") == null || (Integer) item.get("total") == 0 || (Integer) item.get("total") == -1) {
      holder.txtNumber.setVisibility(View.GONE);
    } else {
      holder.txtNumber.setVisibility(View.VISIBLE);
      holder.txtNumber.setText(item.get("total") + "");
    }

    // The row's map is stored on the menu container, so code holding that view can read the
    // entry's type back with getTag.
    holder.linMenu.setTag(item);

    return convertView;
  }

  class ViewHolder {

    LinearLayout linMenu;

    TextView titleTextView;

    ImageView iconImageView;

    TextView txtNumber;


  }
}
