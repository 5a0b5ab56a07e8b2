/*
 * Shows the members of one class as a single-choice list and returns the chosen member's id to the
 * caller. onCreate reads the "classId" extra and requests "getClassMembers". The handler hides the
 * busy dialog and, on code 1, fills the list through MyAdapter from the rows in msg.obj. Tapping a
 * row's radio button stores its position in selectValue. The title's right button then returns
 * that row's "id" as the "studentId" extra with result code 10.
 */
package com.zenvivik.xmschool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.net.XmRequestParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//分享给好友
public class ShardPersonageListActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView lv_ListView;
	private MyAdapter adapter;
	/**
	 * -1 means nothing is chosen; otherwise it is a position in data, set by the adapter's radio
	 * listener.
	 */
	private int selectValue=-1;
	/**
	 * Stays "" without extras; with extras but no "classId" key, getString makes it null.
	 */
	private String classId="";
	private List<Map<String, String>> data =new ArrayList<Map<String, String>>();
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Hides the busy dialog on every message, pairing with ShowBusyDialog in requestData.
			HideBusyDialog();
			switch (msg.what) {
			case 1:
				// On success, msg.obj must be the list of row maps. data is replaced so that the
				// confirm button reads ids from the same list the adapter shows.
				data=(List<Map<String, String>>) msg.obj;
				adapter=new MyAdapter(ShardPersonageListActivity.this, data);
				lv_ListView.setAdapter(adapter);
				break;
			case 0:
				Toast.makeText(ShardPersonageListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shard_personage_list_layout);
		if (getIntent().getExtras()!=null) {
			classId=getIntent().getExtras().getString("classId");
		}
		initView();
		requestData();
	}

	private void initView() {
		initTitleView();
		setTitleContent(R.drawable.back_1, R.string.shardTo,R.string.ok);
		lv_ListView=(ListView) findViewById(R.id.lv_ListView);
		
		title_left_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_right_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming needs a selection; the returned id is taken from data at selectValue.
				if (selectValue<0) {
					Toast.makeText(ShardPersonageListActivity.this, "请选择要分享的对象.", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent=new Intent();
					intent.putExtra("studentId", data.get(selectValue).get("id"));
					setResult(10, intent);
					finish();
				}
			}
		});
		
	}
	//网络请求，bjid 班级id
	private void requestData(){
		ShowBusyDialog(this, "数据加载中");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bjid", classId);
		String uri=XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","getClassMembers", map);
		requestData(uri, handler, 1, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		default:
			break;
		}
	}
	
	public class MyAdapter extends BaseAdapter{

		public List<Map<String, String>> stringList;
		private Context context;
		/**
		 * Checked state per row, keyed by the position written as a string.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		public class ViewHolder{  
			public ImageView im_head_info;
			public RadioButton rb_select;
			public TextView tv_name;
		}  
		public MyAdapter(Context context,List<Map<String, String>> stringList){

			this.context = context;
			this.stringList = stringList;
		}

		@Override
		public int getCount() {
			return stringList.size();
		}

		@Override
		public Object getItem(int position) {
			return stringList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
		 * redraw.
		 */
		public void setListData(List<Map<String, String>> stringList){
			this.stringList = stringList;

		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = LayoutInflater.from(context).inflate(R.layout.shard_list_tem, null);
				holder.im_head_info=(ImageView) convertView.findViewById(R.id.im_head_info);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);  
			}else{  
				holder = (ViewHolder)convertView.getTag();  
			}
			
			// The radio button is looked up and its listener set on every bind. This way the
			// listener captures the position the recycled view now shows, not the one it was first
			// built for.
			final RadioButton radio = (RadioButton) convertView.findViewById(R.id.rb_select);
			holder.rb_select = radio;
			
			holder.rb_select.setOnClickListener(new View.OnClickListener() { // 给单选按钮添加事件监听
				@Override
				public void onClick(View v) {
					selectValue=position;
					// Clearing every state before storing this one keeps at most one position
					// checked. notifyDataSetChanged then rebinds the rows so the other buttons
					// show unchecked.
					for (String key : states.keySet()) {
    					states.put(key, false);
    				}
					states.put(String.valueOf(position), radio.isChecked());
					MyAdapter.this.notifyDataSetChanged();
					
				}
			});

			boolean res = false;
			// Positions not seen before default to false and are stored, so the clearing loop in
			// the listener covers them later.
			if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else
				res = true;

			holder.rb_select.setChecked(res);
			holder.tv_name.setText(stringList.get(position).get("name"));
			// The "facepath" value is appended to the server base path, and the head image loads
			// asynchronously with the application's shared display options.
			ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/"+stringList.get(position).get("facepath"), holder.im_head_info, SchoolApplication.getInstance().getDisplayImageOptions());
			return convertView;
		}
	}
}
