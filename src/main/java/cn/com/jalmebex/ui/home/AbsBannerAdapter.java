/*
 * Feeds a list of advertising banners to an AdapterView. Each row shows the banner's title and an
 * image loaded over the network, and tapping the image opens ShopWebActivity. setList replaces the
 * backing list and refreshes the view, and getView reuses rows through a ViewHolder kept in the
 * view tag. On each tap the handler reads the stored user and sign-in data and adds the banner's
 * target to them in a sorted parameter map. It passes that map, encoded as a string, to the web
 * screen together with the banner's title and URL.
 */
package cn.com.jalmebex.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.ShopWebActivity;
import cn.com.jalmebex.request.resp.AdsBannerBean;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.utils.AuthUtil;
import cn.com.jalmebex.utils.LocalSaveUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AbsBannerAdapter extends BaseAdapter {
	
	/**
	 * May become null through setList; getCount then reports zero rows, so getItem is never asked
	 * for a position.
	 */
	private List<AdsBannerBean.data> mList = new ArrayList<AdsBannerBean.data>();
	private LayoutInflater mLayoutInflater;
	private Context context;

	
	public AbsBannerAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

    /**
     * Stores the caller's list reference, so later edits to that list appear only after another
     * notifyDataSetChanged.
     */
    public void setList(List<AdsBannerBean.data> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public AdsBannerBean.data getItem(int position) {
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
			// Inflates with attachToRoot false because the AdapterView attaches the returned row
			// itself.
			convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_abs_banner, parent, false);
			holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.ivAbsImg = convertView.findViewById(R.id.tvAbsImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AdsBannerBean.data banner = getItem(position);
        holder.tvTitle.setText("- " + banner.getTitle() + " -");
		// The banner's image path is appended to a fixed base address, so it must be a relative
		// path.
		Glide.with(context).load("http://shop.example/" + banner.getImage()).into(holder.ivAbsImg);
		holder.ivAbsImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ShopWebActivity.class);
				// User and sign-in data are read on every tap, so the values sent match the latest
				// stored login rather than the login at bind time.
				LoginResp loginResp = LocalSaveUtils.fetchUserInfo(context);
				final LoginResp.singleObject userInfo = loginResp.getSingleObject();
				String[] accountInfo = LocalSaveUtils.fetchSignInInfo(context);
				// A TreeMap keeps its keys sorted, so the parameters are encoded in the order
				// account, address, gotoUrl, nickname, password, with address only when present.
				TreeMap<String,String> treeMap = new TreeMap();
				treeMap.put("nickname", userInfo.getName());
				treeMap.put("account", accountInfo[0]);
				treeMap.put("password", accountInfo[1]);
				// Only the first community's combined name is sent; with a null or empty list the
				// address key is left out.
				if (userInfo.getSysCommunityVoListBean() != null && userInfo.getSysCommunityVoListBean().size() != 0) {
					treeMap.put("address", userInfo.getSysCommunityVoListBean().get(0).getCombinationName());
				}
				treeMap.put("gotoUrl", banner.getGotoUrl());
				Bundle shopBundle = new Bundle();
				shopBundle.putString("title", banner.getTitle());
				shopBundle.putString("url", banner.getUrl());
				shopBundle.putString("post", AuthUtil.buildQueryStr(treeMap, true));
				intent.putExtras(shopBundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	

	class ViewHolder {
        private TextView tvTitle;
        private ImageView ivAbsImg;
	}
}
