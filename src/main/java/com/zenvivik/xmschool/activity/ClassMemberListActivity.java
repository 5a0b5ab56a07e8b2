/*
 * Lists the members of a class, or a list of children, fetched from the server, and opens a
 * member's detail screen when a row is tapped. onCreate reads the "type" and "id" extras, plus
 * "className" for types 1 and 2. initData sets the title and binds an AppAdapter over data, then
 * requestData shows a busy dialog and sends a getClassMembers request with handler. handler hides
 * the dialog on every message and, on code 1, swaps the new list into both data and the adapter.
 * Tapping a row copies it into the shared XmConfig.checkUserBean and then starts MyInfoActivity.
 */
package com.zenvivik.xmschool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.views.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级成员信息
 */
public class ClassMemberListActivity extends BaseActivity {

	@ViewInject(R.id.lv_member_list)
	ListView lv_member_list;
	@ViewInject(R.id.title_left_image)
	ImageView title_left_image;
	@ViewInject(R.id.title_middle_text)
	TextView title_middle_text;
	
	/**
	 * type picks the title and the request key; "1" and "2" show className, and any other value
	 * shows the children title.
	 */
	private String type ; 
	private String id ;
	/**
	 * Filled in by getMapValue, so that call must run before the request URL is built, as
	 * requestData does.
	 */
	private String method = "";
	private String className = "";
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private AppAdapter mAdapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_member_view);
		ViewUtils.inject(this);
		
		// The extras and "type" are required; a launch without them throws here.
		type = getIntent().getExtras().getString("type");
		id = getIntent().getExtras().getString("id");
		if (type.equals("2")||type.equals("1")) {
			className = getIntent().getExtras().getString("className");
		}
		// init UI
		initData();
		requestData();
	}
 
	/**
	 * 初始化数据 
	 */
	private void initData(){
		title_left_image.setImageResource(R.drawable.back_1);
		if (type.equals("1")) {
			title_middle_text.setText(className);
		}else if (type.equals("2")) {
			title_middle_text.setText(className);
		}else {
			title_middle_text.setText("子女列表");
		}
		title_left_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The adapter starts on the same empty list as data; later lists reach it through setData.
		mAdapter = new AppAdapter(data);
		lv_member_list.setAdapter(mAdapter);
		lv_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// position indexes data, which handler keeps as the same list the adapter shows.
				// yhzh is stored as both s_no and sjhm.
				XmConfig.checkUserBean.setId(data.get(position).get("id"));
				XmConfig.checkUserBean.setType(data.get(position).get("type"));
				XmConfig.checkUserBean.setS_no(data.get(position).get("yhzh"));
				XmConfig.checkUserBean.setSjhm(data.get(position).get("yhzh"));
				XmConfig.checkUserBean.setName(data.get(position).get("name"));
				XmConfig.checkUserBean.setFacepath(data.get(position).get("facepath"));
				XmConfig.checkUserBean.setParent_name(data.get(position).get("parent_name"));
				Intent intent = new Intent(ClassMemberListActivity.this,MyInfoActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Hidden for every message code, including unknown ones, so the busy dialog never
			// stays up after a reply.
			HideBusyDialog();
			switch (msg.what) {
			case -1:
				Toast.makeText(ClassMemberListActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ClassMemberListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// data and the adapter's list must be the same object, because item clicks read
				// data while rows are drawn from listData.
				data = (List<Map<String, String>>) msg.obj;
				mAdapter.setData(data);
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			
		}
	};
	
	
	/** 
	 * 请求数据
	 */
	private void requestData(){
		ShowBusyDialog(this, "数据加载中...");
		HashMap<String,String> map = getMapValue();
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/app/webtest.do?method=go&", method, map);
		requestData(url, handler, 1, 0);
		
		
	}
	
	/**
	 * Every branch uses getClassMembers; only the key differs. For example, type "1" with id "5"
	 * gives {bjid=5}, while type "2" or "3" with id "5" gives {id=5}.
	 */
	private HashMap<String,String> getMapValue(){

		HashMap<String,String> map = new HashMap<String, String>();
		if (type.equals("1")) {
			method = "getClassMembers";
			map.put("bjid", id);
		}else if (type.equals("2")) {
			method = "getClassMembers";
			map.put("id", id);
		}else {
			method = "getClassMembers";
			map.put("id", id);
		}
		
		return map;
	}
	class AppAdapter extends BaseAdapter {
		/**
		 * The initial empty list is replaced by the constructor argument.
		 */
		private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

		public AppAdapter(List<Map<String, String>> data) {
			listData = data;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setData(List<Map<String, String>> data1){
			listData = data1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder tag.
			if (convertView == null) {
				convertView = View.inflate(ClassMemberListActivity.this.getApplicationContext(),R.layout.member_list_item, null);
				holder = new ViewHolder();

				holder.iv_icon = (RoundImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setSelected(true);
			// Every field is rebound on each call, so a recycled row never shows the previous
			// member's data or image.
			ImageLoader.getInstance().displayImage("http://203.0.113.10/app/"+listData.get(position).get("facepath"), holder.iv_icon, SchoolApplication.getInstance().getDisplayImageOptions());
			holder.tv_name.setText(listData.get(position).get("name"));
			holder.tv_sex.setText(listData.get(position).get("xb"));
			// Same type mapping as elsewhere: "1" shows student, "2" teacher, anything else
			// parent; a missing "type" throws.
			if (listData.get(position).get("type").equals("1")) {
				holder.tv_type.setText("学生");
			}else if(listData.get(position).get("type").equals("2")){
				holder.tv_type.setText("教师");
			}else {
				holder.tv_type.setText("家长");
			}	

			return convertView;
		}

		class ViewHolder {
			RoundImageView iv_icon;
			TextView tv_name;
			TextView tv_sex ;
			TextView tv_type;
		}
	}

}
