/*
 * Lets the signed-in user set or change a password and sends it to the server in one asynchronous
 * GET. An optional "type" intent extra picks the mode. When it is empty, only a new password is
 * asked for and "setNewPassword" is called. When it is present, the old-password row is shown, the
 * old password becomes required and "updatePassword" is called instead. submitInfo checks the
 * fields, next builds the request from getMapValue, and the response callbacks post code 1, 0 or
 * -1 to handler, so toasts and finish run on the main thread.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.MD5Util;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.title_left_image)
	ImageView title_left_image;
	
	@ViewInject(R.id.title_middle_text)
	TextView title_middle_text;
	
	@ViewInject(R.id.bt_next)
	Button bt_next;
	
	@ViewInject(R.id.bt_cancel)
	Button bt_cancel;
	
	@ViewInject(R.id.et_account)
	TextView et_account;
	
	@ViewInject(R.id.et_new_password)
	EditText et_new_password;
	
	@ViewInject(R.id.et_old_password)
	EditText et_old_password;
	
	@ViewInject(R.id.ll_old_password)
	LinearLayout ll_old_password;
	
	/**
	 * Filled by submitInfo just before next reads them through getMapValue, so they always hold
	 * the values of the latest submit.
	 */
	private String account;
	private String new_password;
	private String old_password;
	/**
	 * Null when the launching intent has no extras; every mode check uses TextUtils.isEmpty, so
	 * null and "" both mean the new-password mode.
	 */
	private String type;
	private Context context;
	private List<Map<String,String>> data=new ArrayList<Map<String,String>>();
	
	/**
	 * Maps callback codes to UI. 1 is success, 0 is a transport failure, and -1 means the server
	 * answered with a status other than "1". After success, new-password mode also opens
	 * LoginActivity before finishing, while change mode just returns to the caller.
	 */
	Handler handler=new Handler(){
		 @Override
	            public void handleMessage(Message msg) {
	                switch(msg.what){
	                case 0:
	                	Toast.makeText(context, "密码修改失败，请重试。", Toast.LENGTH_SHORT).show();
	                	break;
	                case 1:
	                	Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
	                	if(TextUtils.isEmpty(type)){
	                		Intent intent=new Intent(context,LoginActivity.class);
	                		startActivity(intent);
	                	}
	                	finish();
	                	break;
	                case -1:
	                	Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
	                	break;
	                }
		 }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		ViewUtils.inject(this);
		if(getIntent().getExtras()!=null){
			type=getIntent().getExtras().getString("type");
		}
		context=this;
		initView();
	}
	
	//初始化View 
	private void initView(){
		if(!TextUtils.isEmpty(type)){
			ll_old_password.setVisibility(View.VISIBLE);
		}
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("修改密码");
		title_left_image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
		// The account comes from XmConfig.userBean and cannot be focused or clicked, so submitInfo
		// always sends the logged-in user's number rather than typed text.
		et_account.setText(XmConfig.userBean.getS_no());
		et_account.setFocusable(false);
		et_account.setClickable(false);
	}
	
	//取消
	public void but_cancel(View v){
		finish();
		
	}
	
	//确定请求信息
	public void submitInfo(View v){
		account=et_account.getText().toString();
		new_password=et_new_password.getText().toString();
		// The old password is checked first and only in change mode, so an empty old password
		// stops here with its toast even when the new one is also empty.
		if(!TextUtils.isEmpty(type)){
			old_password = et_old_password.getText().toString();
			if(TextUtils.isEmpty(old_password)){
				Toast.makeText(context, "请输入原始密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Only emptiness is checked; any non-empty new password is sent as typed.
		if(TextUtils.isEmpty(new_password)){
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else{
			next();
		}
	}
	
	//异步提交修改
	private void next(){
		HashMap<String,String> hashmap=getMapValue();
		// The service method name uses the same type test as the form and getMapValue, so the keys
		// sent always match the chosen method.
		String uri=XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&",TextUtils.isEmpty(type)?"setNewPassword":"updatePassword", hashmap);
		HttpUtil.getClient().get(uri, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	String[] requestValue = getRequestData(responseBody);
            	// The first element is the status: "1" counts as success, and anything else is
            	// treated as a server error whose second element is parsed for "msg" entries. A
            	// null result or a null status posts no message, so no toast appears.
            	if(requestValue!=null && requestValue[0]!=null){
            		if(requestValue[0].equals("1")){
            			Message msg = new Message();
        				msg.what=1;
        				handler.sendMessage(msg);
            		}else{
            			data = XmlAnalysis.parserXml(requestValue[1],"msg");
            			Message msg = new Message();
    					msg.what=-1;
    					handler.sendMessage(msg);
            		}
            	}

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	Message msg = new Message();
				msg.what=0;
				handler.sendMessage(msg);
            }
        });
		
		
	}

	
	//将账号密码加入到map中用于请求
	private HashMap<String, String> getMapValue(){
		HashMap<String, String> hashMap=new HashMap<String,String>();
		hashMap.put("yhzh", account);
		// "ymm" is added only in change mode. Both passwords pass through MD5Util.string2MD5
		// before going into the map; the account goes in as is.
		if(!TextUtils.isEmpty(type)){
			hashMap.put("ymm",MD5Util.string2MD5(old_password));
		}
		hashMap.put("xmm",  MD5Util.string2MD5(new_password));
		return hashMap;
	}
	
	
}
