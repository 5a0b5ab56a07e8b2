/*
 * Shows album entries from a list of maps. Each row has a round head image, a name and a class
 * name, read from the keys "facepath", "name" and "bjmc". Head images load asynchronously through
 * the shared ImageLoader with the application's display options. Recycled rows keep their views in
 * a ViewHolder tag, and a null list counts as empty.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.views.RoundImageView;

import java.util.List;
import java.util.Map;

/**
 * 成长相册列表：头像（"facepath"）、名称（"name"）、班级（"bjmc"）
 */
public class PhotoFargmentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public PhotoFargmentAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_fragment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_album_head = (RoundImageView) convertView.findViewById(R.id.iv_album_head);
			viewHolder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
			viewHolder.tv_album_class = (TextView) convertView.findViewById(R.id.tv_album_class);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		viewHolder.tv_album_name.setText(map.get("name"));
		viewHolder.tv_album_class.setText(map.get("bjmc"));
		// facepath is appended after the server root as it stands, so a missing key puts the text
		// "null" in the URL. Passing the recycled ImageView lets the loader replace that view's
		// older request.
		ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + map.get("facepath"),
				viewHolder.iv_album_head, SchoolApplication.getInstance().getDisplayImageOptions());
		return convertView;
	}

	static class ViewHolder {
		public RoundImageView iv_album_head;
		public TextView tv_album_name;
		public TextView tv_album_class;
	}
}
