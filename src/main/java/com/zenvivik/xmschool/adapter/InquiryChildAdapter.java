/*
 * Lists the answer options of one inquiry question, one row per InquiryQuestionBean, reusing rows
 * through a ViewHolder stored as the row's tag. A type of "1" shows a radio button on each row and
 * any other type shows a checkbox, each checked from the bean's isCheck flag. Clicks on the
 * button, the checkbox or the option text all reach the registered ItemClickListener with the row
 * position. The adapter never changes the beans, so after the next redraw the rows show whatever
 * the listener stored in isCheck.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.bean.InquiryQuestionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InquiryChildAdapter extends BaseAdapter {

	private Context context;
	private List<InquiryQuestionBean> listData = new ArrayList<InquiryQuestionBean>();
	private String type;

	HashMap<String, Boolean> states = new HashMap<>();

	public InquiryChildAdapter(Context context, List<InquiryQuestionBean> listData, String type) {
		this.context = context;
		this.listData = listData;
		this.type = type;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so getView is not asked for rows before setListData
		// supplies a list.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.inquiry_list_child_item_1, null);
			viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.child_radiobutton);
			viewHolder.opinion = (TextView) convertView.findViewById(R.id.child_opinion);
			viewHolder.cb_checkBox = (CheckBox) convertView.findViewById(R.id.cb_checkBox);
			viewHolder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 最后一项不显示分隔线
		if (position == listData.size() - 1) {
			viewHolder.tv_line.setVisibility(View.GONE);
		} else {
			// A recycled row may come from the last position with its line hidden, so every other
			// row sets the line visible again.
			viewHolder.tv_line.setVisibility(View.VISIBLE);
		}

		// type must be non-null. Setting both visibilities on each bind keeps exactly one of the
		// two widgets shown.
		if (type.equals("1")) {
			viewHolder.cb_checkBox.setVisibility(View.GONE);
			viewHolder.radioButton.setVisibility(View.VISIBLE);

			boolean isCheck = listData.get(position).isCheck();
			if (isCheck) {
				viewHolder.radioButton.setChecked(true);
			} else {
				viewHolder.radioButton.setChecked(false);
			}

		} else {
			viewHolder.cb_checkBox.setVisibility(View.VISIBLE);
			viewHolder.radioButton.setVisibility(View.GONE);

			boolean isCheck = listData.get(position).isCheck();
			if (isCheck) {
				viewHolder.cb_checkBox.setChecked(true);
			} else {
				viewHolder.cb_checkBox.setChecked(false);
			}
		}

		// A fresh listener is made on each bind, so a recycled view reports its current row and
		// not the row it was first built for.
		viewHolder.radioButton.setOnClickListener(new onClickListener(position));
		viewHolder.cb_checkBox.setOnClickListener(new onClickListener(position));
		viewHolder.opinion.setOnClickListener(new onClickListener(position));

		viewHolder.opinion.setText(listData.get(position).getItem_content());

		return convertView;
	}

	class onClickListener implements View.OnClickListener {

		int select = 0;

		public onClickListener(int select1) {
			select = select1;
		}

		@Override
		public void onClick(View v) {

			// The listener is called without a null check, so setItemClickListener must run before
			// any row can be clicked.
			itemClickListener.onClickListener(select);
		}

	}

	class ViewHolder {
		public CheckBox cb_checkBox;
		public RadioButton radioButton;
		public TextView opinion;
		public TextView tv_line;
	}

	public interface ItemClickListener {
		public void onClickListener(int select);
	}

	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Swaps only the reference; the list view redraws after notifyDataSetChanged.
	 */
	public void setListData(List<InquiryQuestionBean> listData) {
		this.listData = listData;
	}

	/**
	 * 判断数字数组中是否包含指定数字
	 * 
	 */
	private boolean isExistValue(List<Integer> list, int value) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == value) {
					return true;
				}
			}
		}
		return false;
	}
}
