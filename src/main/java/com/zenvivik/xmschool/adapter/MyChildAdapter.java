/*
 * Shows one avatar and one name per string map, reusing rows through a ViewHolder stored as the
 * row's tag. Images are loaded with the Universal Image Loader singleton and the application's
 * display options. The type string picks the map keys: "3" reads parent_facepath and parent_name,
 * "1" reads student_facepath and student_name, and any other value reads facepath and name.
 * setData replaces the list and the type together, so the keys stay in step with the data.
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

public class MyChildAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	private String type = "";

	public MyChildAdapter(Context context, List<Map<String, String>> list, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the map, so callers index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	public void setData(List<Map<String, String>> list,String type){
		this.list = list;
		this.type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.my_child_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.im_student_img = (RoundImageView) convertView.findViewById(R.id.im_student_img);
			viewHolder.tv_studentName = (TextView) convertView.findViewById(R.id.tv_studentName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// type must be non-null. The constructor or setData overwrites the "" default, so a null
		// passed to either fails here.
		if(type.equals("3")) {
			// Each image path is appended to a fixed server base path. If the key is missing,
			// Map.get returns null, and string concatenation turns that into the text "null".
			ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + list.get(position).get("parent_facepath"), viewHolder.im_student_img, SchoolApplication.getInstance().getDisplayImageOptions());
			viewHolder.tv_studentName.setText(list.get(position).get("parent_name"));
		}else if( type.equals("1")){
			ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + list.get(position).get("student_facepath"), viewHolder.im_student_img, SchoolApplication.getInstance().getDisplayImageOptions());
			viewHolder.tv_studentName.setText(list.get(position).get("student_name"));
		}else {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + list.get(position).get("facepath"), viewHolder.im_student_img, SchoolApplication.getInstance().getDisplayImageOptions());
			viewHolder.tv_studentName.setText(list.get(position).get("name"));
		}

		return convertView;
	}

	static class ViewHolder {
		public RoundImageView im_student_img;
		public TextView tv_studentName;
	}

}
