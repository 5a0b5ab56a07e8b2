/*
 * Adapts a list of NoticeBean to message-center rows showing title, time and a read label. Row
 * views are reused through a ViewHolder stored as the view's tag, so getView looks up the text
 * views only when it inflates a new row. setListData swaps the list, and a null list shows as
 * empty.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.bean.NoticeBean;

import java.util.List;

/**
 * 消息中心列表：标题、时间、已读状态（isRead 为 "1" 已读，其他未读）
 */
public class MessageCenterAdapter extends BaseAdapter {

	private Context context;
	private List<NoticeBean> list;

	public MessageCenterAdapter(Context context, List<NoticeBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 只替换数据，之后需调用 notifyDataSetChanged
	 */
	public void setListData(List<NoticeBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not asked for positions in
		// it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids follow positions and change when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_center_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			viewHolder.tv_msg_state = (TextView) convertView.findViewById(R.id.tv_msg_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NoticeBean bean = list.get(position);
		viewHolder.tv_msg_title.setText(bean.getTitle());
		viewHolder.tv_msg_time.setText(bean.getMsgTime());
		// Both branches set the text and the color, because a recycled row would otherwise keep
		// the previous notice's state. A null isRead counts as unread.
		if ("1".equals(bean.getIsRead())) {
			viewHolder.tv_msg_state.setText("已读");
			viewHolder.tv_msg_state.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			viewHolder.tv_msg_state.setText("未读");
			viewHolder.tv_msg_state.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_msg_title;
		public TextView tv_msg_time;
		public TextView tv_msg_state;
	}
}
