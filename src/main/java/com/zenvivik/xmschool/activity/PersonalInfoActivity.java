/*
 * Shows one student's details as read-only text. Name, number and identity can come in as intent
 * extras. The number is sent as "yhzh" with type "1" to the "getMemberDetail" method through the
 * inherited requestData. The handler fills the labels and avatar from the first returned row.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.views.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalInfoActivity extends BaseActivity {
	@ViewInject(R.id.title_left_image)
	ImageView title_left_image;
	@ViewInject(R.id.title_middle_text)
	TextView title_middle_text;
	
	@ViewInject(R.id.et_name)
	TextView et_name;
	@ViewInject(R.id.et_no)
	TextView et_no;
	@ViewInject(R.id.et_identity)
	TextView et_identity;
	@ViewInject(R.id.et_phono)
	TextView et_phono;
	@ViewInject(R.id.et_class)
	TextView et_class;
	@ViewInject(R.id.et_patriarch)
	TextView et_patriarch;
	@ViewInject(R.id.et_address)
	TextView et_address;
	@ViewInject(R.id.rv_face)
	RoundImageView rv_face;
	
	private List<Map<String, String>> data = new ArrayList<Map<String,String>>();
	private String studentName = "";
	private String studentNo = "";
	private String studentIdentity = "";
	private Context context;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_personal_info);
		ViewUtils.inject(this);
		// Without extras the three strings keep their empty defaults. studentNo becomes null only
		// when extras exist but have no "no" key.
		if(this.getIntent().getExtras() != null){
			studentName = this.getIntent().getExtras().getString("name");
			studentNo = this.getIntent().getExtras().getString("no");
			studentIdentity = this.getIntent().getExtras().getString("identity");
		}
		context = this;
		initView();
	}
	
	/**
	 * Only what 1 is acted on, and a null or empty list leaves the labels blank. Other codes are
	 * ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data = (List<Map<String, String>>) msg.obj;
				if((data != null) && (data.size()>0)){
					showUi();
				}
				break;
			}
		}
	};
	
	private void initView() {
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("学生信息");
		title_left_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty number is not null, so the request is still sent.
		if(studentNo != null){
			startRequestData();
		}
	}
	private void startRequestData() {
		HashMap<String, String> map = getMapValue();
		// XmRequestParameter joins the base query, the method name and the map into the request
		// URL.
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&", "getMemberDetail", map);
		requestData(url,handler,1,0);
	}
	/**
	 * Reads the first row's name, s_no, sfzh, sjhm, s_bjmc, parent_name and dz into the labels.
	 * facepath is resolved against the server base for the avatar.
	 */
	protected void showUi() {
		et_name.setText(data.get(0).get("name"));
		et_no.setText(data.get(0).get("s_no"));
		et_identity.setText(data.get(0).get("sfzh"));
		et_phono.setText(data.get(0).get("sjhm"));
		et_class.setText(data.get(0).get("s_bjmc"));
		et_patriarch.setText(data.get(0).get("parent_name"));
		et_address.setText(data.get(0).get("dz"));
		ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + data.get(0).get("facepath"), rv_face, SchoolApplication.getInstance().getDisplayImageOptions());
	}
	
	private HashMap<String, String> getMapValue() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("yhzh", studentNo);
		map.put("type", "1");
		return map;
	}
}
