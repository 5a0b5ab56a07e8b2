/*
 * Teacher self-registration screen. onCreate starts two lookups, one for classes and one for
 * subjects, whose results reach handler and fill both the raw maps and the display-name lists.
 * Once both lookups have data, addClass opens a three-column picker. Each pick appends ids to
 * three parallel save lists and adds a removable row to ll_addClass_view, and listMark records
 * that row's tag at the same index. but_register validates the form and requires at least one
 * class row. register then sends everything, with each save list joined as a comma string, and
 * reports the outcome through handler.
 */
package com.zenvivik.xmschool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.AndroidUtils;
import com.zenvivik.xmschool.utils.DateTimePickerDialog;
import com.zenvivik.xmschool.utils.DateTimePickerDialog.OnDateTimeSetListener;
import com.zenvivik.xmschool.utils.MD5Util;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 注册页面
 */
public class RegisterTeacherActivity extends BaseActivity implements OnClickListener {

	private Context context;
	@ViewInject(R.id.title_left_image)
	ImageView title_left_image;
	@ViewInject(R.id.title_middle_text)
	TextView title_middle_text;
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.et_password)
	EditText et_password;
	@ViewInject(R.id.et_identity)
	EditText et_identity;
	@ViewInject(R.id.et_family_phone)
	EditText et_family_phone;
	@ViewInject(R.id.et_family_address)
	EditText et_family_address;
	@ViewInject(R.id.et_email)
	EditText et_email;
	@ViewInject(R.id.rg_sex)
	RadioGroup rg_sex;
	@ViewInject(R.id.ll_addClass)
	LinearLayout ll_addClass;
	@ViewInject(R.id.ll_addClass_view)
	LinearLayout ll_addClass_view;

	private String phone;
	private String name;
	private String password;
	private String identity;
	private String sex;
	private String family_phone = "";
	private String family_address = "";
	private String email = "";
	
	/**
	 * The parsed server reply for the last registration outcome, written by the handler's case 0
	 * from msg.obj.
	 */
	private List<Map<String, String>> data = null;

	private StringBuffer classId = new StringBuffer(); // 班级id
	private StringBuffer classIdentity = new StringBuffer(); // 身份
	private StringBuffer classSubjects = new StringBuffer(); // 科目

	/**
	 * Raw lookup results. Their "id" values are what gets submitted, while classlist and
	 * subjectslist hold the matching display names at the same positions.
	 */
	private List<Map<String, String>> classdata = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> subjectsdata = new ArrayList<Map<String, String>>();

	List<String> classlist = new ArrayList<String>();
	List<String> subjectslist = new ArrayList<String>();
	List<String> identitylist = new ArrayList<String>();

	/**
	 * Parallel lists with one entry per added class row: index i of each describes the same row,
	 * and listMark holds that row's tag at index i. Every add and remove must change all four
	 * together, or later removals hit the wrong entries.
	 */
	List<String> saveclasslist = new ArrayList<String>();
	List<String> savesubjectslist = new ArrayList<String>();
	List<String> saveidentitylist = new ArrayList<String>();


	/**
	 * What codes for the lookup replies. They are kept apart from 0, 1 and -1, which the
	 * registration result uses, so the shared handler can tell them apart.
	 */
	private final int REQUEST_CLASS_SUCCESS = 10;
	private final int REQUEST_CLASS_FAIL = 11;

	private final int REQUEST_SUBJECTS_SUCCESS = 20;
	private final int REQUEST_SUBJECTS_FAIL = 21;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.layout_teacher_register);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		initView();
		// Both lookups run at once and may finish in either order. addClass does nothing until
		// both have filled their lists.
		requestClassInfo();
		requestSubjectsInfo();
	}

	private void requestClassInfo() {
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/xmSchool/webtest.do?method=go&", "getAllClassList",
				new HashMap<String, String>());
		requestData(url, handler, REQUEST_CLASS_SUCCESS, REQUEST_CLASS_FAIL);
	}

	private void requestSubjectsInfo() {
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/xmSchool/webtest.do?method=go&", "getSubjectList",
				new HashMap<String, String>());
		requestData(url, handler, REQUEST_SUBJECTS_SUCCESS,
				REQUEST_SUBJECTS_FAIL);
	}

	private void initView() {

		ll_addClass = (LinearLayout) findViewById(R.id.ll_addClass);
		ll_addClass_view = (LinearLayout) findViewById(R.id.ll_addClass_view);
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("注册");
		title_left_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void but_register(View v) {
		phone = et_phone.getText().toString();
		name = et_name.getText().toString();
		password = et_password.getText().toString();
		identity = et_identity.getText().toString();
		sex = rg_sex.getCheckedRadioButtonId() == R.id.rb_man ? "男" : "女";
		family_phone = et_family_phone.getText().toString();
		family_address = et_family_address.getText().toString();
		email = et_email.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入电话号码", Toast.LENGTH_SHORT).show();
		} else if (!AndroidUtils.isMobile(phone)) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(identity)) {
			Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
		} else if(saveclasslist.size() < 1){
			Toast.makeText(context, "请添加班级信息", Toast.LENGTH_SHORT).show();
		}else {
			register();
		}
	}

	public void addClass(View v) {
		// Both lookups must have returned at least one entry so that picker positions can map back
		// to ids. identitylist is rebuilt on every call, so its two entries are never duplicated.
		if((classdata.size() >= 1 && subjectsdata.size() >= 1)){
			identitylist.clear();
			identitylist.add("班主任");
			identitylist.add("任课老师");
			showDialog(classlist,subjectslist,identitylist);
		}
	}

	public void showDialog(List<String> classlist,List<String> subjectslist,List<String> identitylist) {
		DateTimePickerDialog dialogDetail = new DateTimePickerDialog(this,classlist,subjectslist,identitylist);
		dialogDetail.setOnDateTimeSetListener(new OnDateTimeSetListener() {

			@Override
			public void OnDateTimeSet(AlertDialog dialog, int classVal, int subjectsVal, int identityVal) {
		
				// Picker positions index classdata and subjectsdata directly. This relies on
				// classlist and subjectslist having been built from them in the same order.
				saveclasslist.add(classdata.get(classVal).get("id"));
				savesubjectslist.add(subjectsdata.get(subjectsVal).get("id"));
				// Stores the identity as a 1-based code: picker index 0 (班主任) becomes "1" and
				// index 1 (任课老师) becomes "2".
				saveidentitylist.add(String.valueOf(identityVal+1));
				addSubjectsInfo(classVal,subjectsVal,identityVal);
			}
		});
		dialogDetail.show();
	}
	
	/**
	 * Next row tag. It starts at 1 and only increases, so a removed row's tag is never reused.
	 * viewlist collects the row containers.
	 */
	private int tag = 1;
	List<View> viewlist = new ArrayList<View>();
	List<String> listMark = new ArrayList<String>();
	protected void addSubjectsInfo(int classVal,int subjectsVal,int identityVal) {
		
		LinearLayout linerlayout1 = new LinearLayout(this);//行布局
		LinearLayout.LayoutParams  param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linerlayout1.setLayoutParams(param1);
		linerlayout1.setOrientation(LinearLayout.VERTICAL);
		// The same tag goes on the row container and on its "x" view, which lets onClick find the
		// row from the clicked view.
		linerlayout1.setTag(tag);
		//记录
		listMark.add(tag+"");

		LinearLayout linerlayout = new LinearLayout(this);//行布局
		LinearLayout.LayoutParams  param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linerlayout.setLayoutParams(param);
		linerlayout.setPadding(10, 5, 5, 5);
		linerlayout.setOrientation(LinearLayout.HORIZONTAL);		
		
		TextView tv = new TextView(this);
		// The three label views use width 0 with weight 1 so they share the row equally. The "x"
		// view gets a fixed width of 15 instead.
		LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		tv.setText(classlist.get(classVal));
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setTextSize(12);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(LP_WW);
		
		TextView tv1 = new TextView(this);
		LinearLayout.LayoutParams LP_WW1 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		tv1.setText(subjectslist.get(subjectsVal));
		tv1.setTextColor(getResources().getColor(R.color.black));
		tv1.setTextSize(12);
		tv1.setGravity(Gravity.CENTER);
		tv1.setLayoutParams(LP_WW1);
		
		TextView tv2 = new TextView(this);
		LinearLayout.LayoutParams LP_WW2 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		tv2.setText(identitylist.get(identityVal));
		tv2.setTextColor(getResources().getColor(R.color.black));
		tv2.setTextSize(12);
		tv2.setGravity(Gravity.CENTER);
		tv2.setLayoutParams(LP_WW2);
		
		TextView tv3 = new TextView(this);
		LinearLayout.LayoutParams LP_WW3 = new LinearLayout.LayoutParams(
				15, LayoutParams.WRAP_CONTENT);
		tv3.setText("x");
		tv3.setTextColor(getResources().getColor(R.color.red));
		tv3.setGravity(Gravity.CENTER);
		tv3.setPadding(0, 0, 30, 0);
		tv3.setTag(tag);
		tv3.setOnClickListener(this);

		linerlayout.addView(tv);
		linerlayout.addView(tv1);
		linerlayout.addView(tv2);
		linerlayout.addView(tv3);
		//分割线
		TextView tv4 = new TextView(this);
		// A 10-pixel strip in home_gray under each row acts as its separator.
		LinearLayout.LayoutParams LP_WW4 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 10);
		tv4.setLayoutParams(LP_WW4);
		tv4.setBackgroundColor(getResources().getColor(R.color.home_gray));
	
		linerlayout1.addView(linerlayout);
		linerlayout1.addView(tv4);
		ll_addClass_view.addView(linerlayout1);

		ll_addClass_view.setVisibility(View.VISIBLE);
		viewlist.add(linerlayout1);
		tag++;

	}

	private void register() {
		HashMap<String, String> map = getMapValue();
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/xmSchool/webtest.do?method=go&", "goRegisterTeacher", map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both outcomes parse the reply and pass the list in msg.obj, with what 1 for
				// accepted and 0 otherwise. A null first element sends an empty what 0 with a null
				// obj, which the handler turns into the generic failure text. A null array sends
				// nothing.
				String[] requestValue = getRequestData(responseBody);
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				if (requestValue != null) {
					if (requestValue[0] != null) {
						if (requestValue[0].equals("1")) {
							data = XmlAnalysis.parserRegisterXml(requestValue[1]);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = data;
							RegisterTeacherActivity.this.handler.sendMessage(msg);
						} else {
							data = XmlAnalysis.parserRegisterXml(requestValue[1]);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = data;
							RegisterTeacherActivity.this.handler.sendMessage(msg);
						}
					} else {
						RegisterTeacherActivity.this.handler.sendEmptyMessage(0);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A transport failure also uses what 0 with no obj, so the handler falls back to
				// the generic message.
				Message msg = new Message();
				msg.what = 0;
				RegisterTeacherActivity.this.handler.sendMessage(msg);
			}
		});

	}

	private HashMap<String, String> getMapValue() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sjhm", phone);
		map.put("xm", name);
		map.put("mm", MD5Util.string2MD5(password));
		map.put("sfzh", identity);
		map.put("xb", sex);
		map.put("dh", family_phone);
		map.put("dz", family_address);
		map.put("email", email);
		// Each save list becomes one comma string; for example, saveclasslist ["3","5"] gives
		// "3,5,". The three strings line up entry by entry.
		map.put("t_bjid", listToString(saveclasslist));
		map.put("t_type", listToString(saveidentitylist));
		map.put("t_subject", listToString(savesubjectslist));
		return map;
	}
	
	/**
	 * Every element, including the last, is followed by a comma. A null or empty list gives "".
	 */
	private String listToString(List<String> list) { // list 转逗号分隔的字符串
		StringBuffer sb = new StringBuffer();
		if (list != null && list.size()>0) {
			for (int i = 0;i<list.size();i++) {
				String str = list.get(i);
				sb.append(str+",");
			}
			return sb.toString();
		} else {

			return "";
		}
	}

	/**
	 * A single handler serves both lookups and the registration result. It tells them apart only
	 * by msg.what and expects msg.obj to hold the parsed list of maps.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// data is overwritten on every what 0, so a failure that carries no obj sets it
				// back to null.
				data = (List<Map<String, String>>) msg.obj;
				if (data != null && data.size() > 0) {
					Toast.makeText(context, data.get(0).get("msg"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "注册失败，请重新注册。",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(context, "注册已提交，请等待审核通过",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -1:
				String msg1 = data.get(0).get("msg");
				Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CLASS_SUCCESS:
				// Names are appended in classdata's order, which keeps picker positions aligned
				// with the raw maps.
				classdata = (List<Map<String, String>>) msg.obj;
				for (Map<String, String> maps : classdata) {
					classlist.add(maps.get("bjmc"));
				}
				
				break;
			case REQUEST_SUBJECTS_SUCCESS:
				subjectsdata = (List<Map<String, String>>) msg.obj;
				if (subjectsdata != null && subjectsdata.size() > 0) {
					for (Map<String, String> maps : subjectsdata) {
						subjectslist.add(maps.get("subject"));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the "x" views have this activity as their click listener, and each one carries an
		// Integer tag, so this cast holds.
		int rowTag = (Integer) v.getTag();
		
		int rowIndex = 0 ;
		int count = ll_addClass_view.getChildCount(); //子view总数
		// Looks for the row container whose tag is the same object as the clicked view's tag and
		// remembers its position.
		for(int i =0;i<count;i++){
			if(ll_addClass_view.getChildAt(i).getTag() == v.getTag()){
				rowIndex = i;
			}
		}
		ll_addClass_view.removeView(ll_addClass_view.getChildAt(rowIndex));
		
		
		// Removes the entry at the matching index from every parallel list. For example, with tags
		// 1, 2 and 3 added, tapping the second row's "x" removes index 1 everywhere, and listMark
		// becomes ["1","3"].
		for(int i=0;i<listMark.size();i++){
			if(listMark.get(i).equals(rowTag+"")){
				saveclasslist.remove(i);
				savesubjectslist.remove(i);
				saveidentitylist.remove(i);
				// 同步移除标记，保持下标与保存列表一致
				listMark.remove(i);
				break;
			}
			
		}
	}

}
