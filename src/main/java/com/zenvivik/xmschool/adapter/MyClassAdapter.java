/*
 * Shows a list of maps as single-line rows, each row's text taken from the map's "name" key. Row
 * views are reused through a ViewHolder kept in the view's tag, and a null list shows no rows.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;

import java.util.List;
import java.util.Map;

/**
 * 我的班级列表，每行显示 "name"
 */
public class MyClassAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public MyClassAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_class_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A map with no "name" entry gives null, which the TextView shows as empty text.
		viewHolder.tv_class_name.setText(list.get(position).get("name"));
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_class_name;
	}
}
