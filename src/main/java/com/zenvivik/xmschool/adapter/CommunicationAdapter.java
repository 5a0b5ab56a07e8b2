/*
 * Binds a list of string maps to rows of communication_list_item, reusing inflated rows through a
 * ViewHolder stored as the row's tag. Each row shows the "title" entry and the "fbsj" entry cut at
 * its first dot. The type fixed at construction chooses the rest of the row: either the "lls" read
 * count with a thumbnail loaded by URL, or a hidden read area with a fixed drawable. setDataList
 * only swaps the list reference, so the rows change on screen once the adapter is notified.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.views.indexingList.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 家校沟通适配器
 */
public class CommunicationAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private String type;

	public CommunicationAdapter(Context context, List<Map<String, String>> list, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the row map, so callers that need the data must
		// index the list they hold.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.communication_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_head_image = (ImageView) convertView.findViewById(R.id.iv_head_image);
			viewHolder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_read_num = (TextView) convertView.findViewById(R.id.tv_read_num);
			viewHolder.ll_read = (LinearLayout) convertView.findViewById(R.id.ll_read);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_message_title.setText(list.get(position).get("title"));
		viewHolder.tv_date.setText(formatTime(list.get(position).get("fbsj")));

		// type must be non-null. It has no setter, so every row of one adapter takes the same
		// branch, and the read area hidden below never has to be shown again on a recycled row.
		if (type.equals("Communication")) {
			viewHolder.tv_read_num.setText(list.get(position).get("lls"));
			imageLoader.DisplayImage("http://203.0.113.10/xmSchool/" + list.get(position).get("thumbnail"), viewHolder.iv_head_image, 0);
		} else {
			viewHolder.ll_read.setVisibility(View.GONE);
			viewHolder.iv_head_image.setImageResource(R.drawable.inquiry);
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_head_image;
		public TextView tv_message_title;
		public TextView tv_date;
		public TextView tv_read_num;
		public LinearLayout ll_read;
	}

	/**
	 * @description 时间格式，去掉小数点后的部分
	 * @param date
	 * @return 时间
	 */
	private String formatTime(String date) {
		// Null and empty input are returned unchanged. "10:30:00.0" splits into "10:30:00" and
		// "0", and the first part is kept. A lone "." splits into no parts, so the length check
		// returns it as ".".
		if (date != null && !date.equals("")) {
			String[] time1 = date.split("\\.");
			if (time1.length != 0) {
				date = time1[0];
			}
		}

		return date;
	}

	public void setDataList(List<Map<String, String>> list) {
		this.list = list;
	}

}
