/*
 * Supplies a fixed five-item home menu to an AdapterView. Each item is a map holding its label, an
 * icon resource and a needLogin flag, and some items also hold a target activity class or a tab
 * index. generateData builds the list at construction and again on updata. getList exposes the
 * same list, so callers can read the extra keys or add a "total" count, which getView shows as a
 * badge. Rows are reused through a ViewHolder kept in the view tag.
 */
package cn.com.jalmebex.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.ui.repair.RepairListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
	/**
	 * getView reads entries by key: "name" must be a String and "icon" an Integer, or its casts
	 * throw.
	 */
	private  List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	
	private LayoutInflater mLayoutInflater;
	
	public HomeAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		generateData();
	}
	
	
	/**
	 * Rebuilding creates fresh maps, so any "total" counts that callers put on entries are
	 * dropped.
	 */
	public void updata(){
		notifyDataSetChanged();
		generateData();
	}
	
	public List<HashMap<String, Object>> getList(){
		return mList;
	}
	
	/**
	 * Clears the list first, so repeated calls leave exactly five entries; only the first carries
	 * a "class" key and only the fourth a "tab" key.
	 */
	public void generateData() {
		mList.clear();
		
		HashMap<String, Object> entity;
		
		entity = new HashMap<String, Object>();
		entity.put("name", "报事报修");
		entity.put("needLogin",true);
		entity.put("class", RepairListActivity.class);
		entity.put("icon",R.drawable.icon_menu_01);
		mList.add(entity);
		
		entity = new HashMap<String, Object>();
		entity.put("name", "物业缴费");
		entity.put("needLogin",true);
        entity.put("icon",R.drawable.icon_menu_02);
		mList.add(entity);
		
		entity = new HashMap<String, Object>();
		entity.put("name", "商城购物");
		entity.put("needLogin",true);
        entity.put("icon",R.drawable.icon_menu_09);
		mList.add(entity);

        entity = new HashMap<String, Object>();
		entity.put("name", "邻里互动");
        entity.put("needLogin",false);
        entity.put("tab",2);
        entity.put("icon",R.drawable.icon_menu_08);
        mList.add(entity);
        
        entity = new HashMap<String, Object>();
		entity.put("name", "更多");
        entity.put("needLogin",false);
        entity.put("icon",R.drawable.icon_more);
        mList.add(entity);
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
			// LayoutInflater.from is static, so this call uses the parent's context; attachToRoot
			// is false because the AdapterView adds the row.
			convertView =mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent, false);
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
		holder.titleTextView.setText((String)item.get("name"));
		holder.iconImageView.setImageResource((Integer)item.get("icon"));
		
		// Badge is hidden when there is no count, or it is 0 or -1
		if(item.get("total") == null || (int) item.get("total") == 0 || (int) item.get("total") == -1){
			holder.txtNumber.setVisibility(View.GONE);
		}else{
			holder.txtNumber.setVisibility(View.VISIBLE);
			holder.txtNumber.setText(""+item.get("total"));
		}
		return convertView;
	}
	

	class ViewHolder {
		LinearLayout linMenu;
		TextView titleTextView;
		ImageView iconImageView;
		TextView txtNumber;
	}
}
