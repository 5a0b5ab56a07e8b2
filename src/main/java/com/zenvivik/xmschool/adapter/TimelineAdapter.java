/*
 * Renders a timeline of photo posts from PhotoDetailsBean items, reusing rows through a ViewHolder
 * stored as the row's tag. Each bind sets the description and the upload time cut at its first
 * dot. It also builds a new PhotoGridviewAdapter over the post's photo map for the nested grid,
 * and resizes the background view_2 from the photo count plus the measured text height. Grid-item,
 * share and delete taps go out through three optional callback interfaces, each skipped while its
 * listener is null. They carry the post position, and for the grid also the photo position.
 */
package com.zenvivik.xmschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.bean.PhotoDetailsBean;
import com.zenvivik.xmschool.utils.CommonUtil;
import com.zenvivik.xmschool.views.MyTextView;
import com.zenvivik.xmschool.views.SubGridView;

import java.util.List;

public class TimelineAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoDetailsBean> list;
	private LayoutInflater inflater;

	public TimelineAdapter(Context context, List<PhotoDetailsBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	public void setListData(List<PhotoDetailsBean> list){
		this.list = list;
	}

	public void setGridViewClickListener(GridViewClickListener mGridViewClickListener) {
		this.mGridViewClickListener = mGridViewClickListener;
	}

	public void setShardClickListener(ShardClickListener mShardClickListener) {
		this.mShardClickListener = mShardClickListener;
	}

	public void setDelClickListener(DelClickListener mDelClickListener) {
		this.mDelClickListener = mDelClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.timeline_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.ll_head);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.view_2 = convertView.findViewById(R.id.view_2);
			viewHolder.tv_content = (MyTextView) convertView.findViewById(R.id.tv_content);
			viewHolder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			viewHolder.gv_photoGridView = (SubGridView) convertView.findViewById(R.id.gv_photoGridView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_content.setText(list.get(position).getDescribe());

		viewHolder.tv_date.setText(formatTime(list.get(position).getScsj()));
		
		// Building a new grid adapter on each bind makes a recycled row's grid switch to this
		// post's photo map.
		PhotoGridviewAdapter gridviewAdapter = new PhotoGridviewAdapter(context, list.get(position).getPhotoMap());

		// 取控件view_2当前的布局参数
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.view_2.getLayoutParams();

		// The text height returned by MyTextView.getMaxLineHeight is truncated to whole pixels by
		// the int cast.
		int height = (int) viewHolder.tv_content.getMaxLineHeight(list.get(position).getDescribe());

		/**
		 * 按图片数量和文字高度调整背景布局的高度
		 */
		int photonum = list.get(position).getPhotoMap().size();
		// There are three bands by photo count. For a 30 px text height, 2 photos give dp2px(140)
		// + 30, 5 photos give dp2px(220) + 30, and no photos give dp2px(60) + 30.
		if (photonum > 0 && photonum <= 3) {
			linearParams.height = CommonUtil.dp2px(context, 140) + height;
		} else if (photonum > 3) {
			linearParams.height = CommonUtil.dp2px(context, 220) + height;
		} else {
			linearParams.height = CommonUtil.dp2px(context, 60) + height;
		}
		// The params object was changed in place; setting it back makes the view lay out again
		// with the new height.
		viewHolder.view_2.setLayoutParams(linearParams);

		viewHolder.gv_photoGridView.setAdapter(gridviewAdapter);
		viewHolder.gv_photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {

				if (mGridViewClickListener != null) {
					mGridViewClickListener.gridviewClickListener(position, childPosition);
				}
			}
		});

		viewHolder.iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mShardClickListener != null) {
					mShardClickListener.shardClickListener(position);
				}

			}
		});

		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDelClickListener != null) {
					mDelClickListener.delClickListener(position);
				}

			}
		});

		return convertView;
	}

	static class ViewHolder {
		public LinearLayout ll_head;
		public TextView tv_date;
		public MyTextView tv_content;
		public SubGridView gv_photoGridView;
		public RelativeLayout relative;
		public ImageView iv_share;
		public ImageView iv_del;
		public View view_2;
	}

	/**
	 * The listener fields stay null until their setters run. Each handler checks for null, so
	 * setting them is optional.
	 */
	GridViewClickListener mGridViewClickListener;

	public interface GridViewClickListener {

		void gridviewClickListener(int position, int childPosition);
	}

	ShardClickListener mShardClickListener;

	public interface ShardClickListener {

		void shardClickListener(int position);
	}

	DelClickListener mDelClickListener;

	public interface DelClickListener {

		void delClickListener(int position);
	}
	
	/**
	 * @description 时间格式，去掉小数点后的部分
	 * @param date
	 * @return 时间
	 */
	private String formatTime(String date) {
		// Null and empty input are returned unchanged. "10:30:00.0" becomes "10:30:00", and a lone
		// "." splits into no parts, so the length check returns it as ".".
		if (date != null && !date.equals("")) {
			String[] time1 = date.split("\\.");
			if (time1.length != 0) {
				date = time1[0];
			}
		}

		return date;
	}

}
