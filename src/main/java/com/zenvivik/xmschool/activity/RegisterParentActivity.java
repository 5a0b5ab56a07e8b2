/*
 * Parent self-registration screen. but_register copies every form field into the string fields and
 * checks the required ones in a fixed order, stopping at the first one that fails with a toast.
 * Only when all of them pass does it call register. register builds the query from getMapValue
 * through XmRequestParameter and sends a GET with the shared HttpUtil client. The response
 * callback reports to handler with a what code: 1 for accepted, -1 for rejected, 0 for a transport
 * failure. The handler shows the toast and, on acceptance, opens LoginActivity and closes this
 * screen.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zenvivik.xmschool.utils.MD5Util;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 注册页面
 */
public class RegisterParentActivity extends BaseActivity{

	private Context context;
	@ViewInject(R.id.title_left_image) ImageView title_left_image;
	@ViewInject(R.id.title_middle_text) TextView title_middle_text;
	@ViewInject(R.id.et_phone) EditText et_phone;
	@ViewInject(R.id.et_name) EditText et_name;
	@ViewInject(R.id.et_password) EditText et_password;
	@ViewInject(R.id.et_identity) EditText et_identity;
	@ViewInject(R.id.et_family_phone) EditText et_family_phone;
	@ViewInject(R.id.et_family_address) EditText et_family_address;
	@ViewInject(R.id.et_email) EditText et_email;
	@ViewInject(R.id.et_child_name) EditText et_child_name;
	@ViewInject(R.id.et_child_no) EditText et_child_no;
	@ViewInject(R.id.et_child_identity) EditText et_child_identity;
	@ViewInject(R.id.rg_relation) RadioGroup rg_relation;
	@ViewInject(R.id.rg_sex) RadioGroup rg_sex;
	
	private String phone;
	private String name;
	private String password;
	private String identity;
	private String relation;
	private String sex;
	private String family_phone;
	private String family_address;
	private String email;
	private String child_name;
	private String child_no;
	private String child_identity;
	/**
	 * Parsed rejection details. The success callback sets this before it sends the -1 message, so
	 * handleMessage can read it. It stays null until a rejection arrives.
	 */
	private List<Map<String, String>> data = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_parent_register);
		// Injection must run after setContentView because the @ViewInject fields are looked up in
		// the inflated layout. initView depends on those fields being set.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		initView();
		
	}
	private void initView() {
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("注册");
		title_left_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Click handler with the public (View) shape used for a layout onClick. The family phone,
	 * address and email fields are read but never checked, so empty strings are sent for them.
	 */
	public void but_register(View v){
		phone = et_phone.getText().toString();
		name = et_name.getText().toString();
		password = et_password.getText().toString();
		identity = et_identity.getText().toString();
		// Any checked button other than rb_father, including no selection, gives "2". In the same
		// way, the next line gives "女" for anything other than rb_man.
		relation = rg_relation.getCheckedRadioButtonId() == R.id.rb_father ? "1" : "2";
		sex = rg_sex.getCheckedRadioButtonId() == R.id.rb_man ? "男" : "女";
		family_phone = et_family_phone.getText().toString();
		family_address = et_family_address.getText().toString();
		email = et_email.getText().toString();
		child_name = et_child_name.getText().toString();
		child_no = et_child_no.getText().toString();
		child_identity = et_child_identity.getText().toString();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone)){
			Toast.makeText(context, "请输入电话号码", Toast.LENGTH_SHORT).show();
		}else if(!AndroidUtils.isMobile(phone)){
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(password)){
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(identity)){
			Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(relation)){
			Toast.makeText(context, "请输入与学生的关系", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(sex)){
			Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(child_name)){
			Toast.makeText(context, "请输入学生姓名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(child_no)){
			Toast.makeText(context, "请输入学生学号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(child_identity)){
			Toast.makeText(context, "请输入学生身份证号", Toast.LENGTH_SHORT).show();
		}else{
			register();
		}
	}
	
	private void register(){
		HashMap<String, String> map = getMapValue();
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&", "goRegisterParent", map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A first element of "1" counts as accepted. Any other non-null value is a
				// rejection, and its second element is parsed for a message. A null array or a
				// null first element sends no message, so no toast is shown.
				String[] requestValue = getRequestData(responseBody);
				if(requestValue != null){
					if(requestValue[0] !=null){
						if(requestValue[0].equals("1")){
							Message msg = new Message();
							msg.what = 1;
							RegisterParentActivity.this.handler.sendMessage(msg);
						}else{
						    // data must be assigned before sendMessage so that the -1 case reads
						    // this response's result.
						    data = XmlAnalysis.parserRegisterXml(requestValue[1]);
						    Message msg = new Message();
						    msg.what = -1;
						    RegisterParentActivity.this.handler.sendMessage(msg);
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = new Message();
				msg.what = 0;
				RegisterParentActivity.this.handler.sendMessage(msg);
			}
		});
		
	}
	
	/**
	 * The keys are the server's parameter names. The password is sent only as the MD5 digest from
	 * MD5Util.string2MD5, never as entered.
	 */
	private HashMap<String, String> getMapValue(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sjhm", phone);
		map.put("xm", name);
		map.put("mm", MD5Util.string2MD5(password));
		map.put("sfzh", identity);
		map.put("xb", sex);
		map.put("relation", relation);
		map.put("dh", family_phone);
		map.put("dz", family_address);
		map.put("email", email);
		map.put("s_name", child_name);
		map.put("s_no", child_no);
		map.put("s_sfzh", child_identity);
		return map;
	}
	/**
	 * The HTTP callbacks only post what codes here; all toasts and navigation happen in
	 * handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "注册失败，请重新注册。", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "注册已提交，请等待审核通过", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterParentActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -1:
				// Shows the "msg" value of the first parsed entry; for example, data = [{msg: X}]
				// shows X. A null or empty list falls back to the generic failure text.
				String msg1 = data != null && data.size() > 0 ? data.get(0).get("msg") : "注册失败，请重新注册。";
				Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
