/*
 * Shows a grid of images from a list of maps, loading each item's "picture" path from the server
 * with the shared ImageLoader and the application's display options. The maps have the same shape
 * as PhotoDetailsBean's photoMap entries. Cells reuse their ImageView through a ViewHolder tag,
 * and a null list counts as empty.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;

import java.util.List;
import java.util.Map;

/**
 * 相册记录的图片网格，每项显示 "picture" 的缩略图
 */
public class PhotoGridviewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public PhotoGridviewAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_photo_item = (ImageView) convertView.findViewById(R.id.iv_photo_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The picture path is appended to the server root as it stands, and each rebind starts a
		// new load for the reused ImageView.
		ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + list.get(position).get("picture"),
				viewHolder.iv_photo_item, SchoolApplication.getInstance().getDisplayImageOptions());
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_photo_item;
	}
}
