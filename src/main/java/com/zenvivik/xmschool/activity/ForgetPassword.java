/*
 * Checks a user's identity for password recovery and, if the server accepts it, moves on to
 * setting a new password. submitInfo collects the account, name, ID number, birth date and role,
 * checks the required fields and calls next. next sends a getLostPassword request built by
 * getMapValue from those fields. The HTTP callback turns the reply into message -1, 0 or 1 for
 * handler. On 1 the account is saved in XmConfig.userBean, the set-password screen opens and this
 * one finishes.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.XmlAnalysis;
import com.zenvivik.xmschool.views.ChoiceTimePopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 忘记密码
 */
public class ForgetPassword extends BaseActivity {
	@ViewInject(R.id.bt_cancel)
	Button bt_cancel; 
	@ViewInject(R.id.bt_next)
	Button bt_next;
	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.et_identity)
	EditText et_identity;
	@ViewInject(R.id.et_account)
	EditText et_account;
	@ViewInject(R.id.et_birth_date)
	EditText et_birth_date;
	@ViewInject(R.id.rg_relation)
	RadioGroup rg_relation;
	
	/**
	 * Used as the context for toasts.
	 */
	private Context context;
	
	private String name;
	private String identity;
	private String account;
	private String birth_date;
	/**
	 * Set to "1", "2" or "3" by the radio group; it is null until a choice is made, which the
	 * isEmpty check catches.
	 */
	private String relation; 
	
	/**
	 * Null until a rejected reply is parsed; handler case -1 falls back to a fixed text when it is
	 * null or empty.
	 */
	private List<Map<String, String>> data = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.forget_password);
		ViewUtils.inject(this);
		//设置虚拟键盘 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		context = this;
		
		initView();
		
	}

	/**
	 * 初始化titleView
	 */
	private void initView(){
		initTitleView();
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("忘记密码");
		title_left_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 取消
	 * @param v
	 */
	public void but_cancel(View v){
		finish();
	}
	/**
	 * 选择时间
	 * @param v
	 */
	public void choiceTime(View v){
		//隐藏虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before opening the picker, which is given et_birth_date as its target
		// field.
		imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		new ChoiceTimePopupWindow(ForgetPassword.this, v, et_birth_date);
	}
	
	/**
	 * 提交信息
	 * @param v
	 */
	public void submitInfo(View v){
		//获取账号，姓名，身份证号，出生日期
		account = et_account.getText().toString();
		name = et_name.getText().toString();
		identity = et_identity.getText().toString();
		birth_date = et_birth_date.getText().toString();
		switch (rg_relation.getCheckedRadioButtonId()) {
		case R.id.rb_student:  // 1
			relation = "1";
			break;
		case R.id.rb_teacher:
			relation = "2";
			break;
		case R.id.rb_patriarch:
			relation = "3";
			break;
		}
		// Checks run in this order: account, role, ID number, birth date. The name is never
		// checked, so it may be sent empty.
		if(TextUtils.isEmpty(account)){
			Toast.makeText(context, "请输入用户账号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(relation)){
			Toast.makeText(context, "请选择身份信息", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(identity)){
			Toast.makeText(context, "请输入用身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		// A birth date is required only for role "1"; for example, role "2" with a blank date
		// sends s_csrq as "".
		if(TextUtils.isEmpty(birth_date)){
			if (relation.equals("1")){
				Toast.makeText(context, "请输入出生日期", Toast.LENGTH_SHORT).show();
				return;
			}else{
				birth_date = "";
			}
		}
		
		next();
		
	}
	/**
	 * 下一步 
	 */
	private void next(){
		
		HashMap<String,String> map = getMapValue();
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/app/webtest.do?method=go&", "getLostPassword", map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A null reply or a null first element ends the callback silently, with no message
				// and no toast.
				String[] requestValue = getRequestData(responseBody);
				if(requestValue == null || requestValue[0] == null)
					return;
				// "1" means accepted; any other first value makes element 1 parsed as XML into
				// data.
				if (requestValue[0].equals("1")) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// data is set before the message is sent, so handler case -1 can show the
					// server's text.
					data = XmlAnalysis.parserRegisterXml(requestValue[1]);
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network or HTTP failure becomes code 0 and the verification-failed toast.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	
	private HashMap<String, String> getMapValue() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("yhzh", account);
		map.put("type", relation);
		map.put("xm", name);
		map.put("sfzh", identity);
		map.put("s_csrq", birth_date);
		
		return map;
	}
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// Shows the "msg" value of the first parsed row, or the fixed error text when
				// nothing was parsed.
				Toast.makeText(context, data != null && data.size() > 0 ? data.get(0).get("msg") : "请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "验证失败，请重新验证。", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The account is stored in the shared user bean before moving on; finish keeps
				// Back from returning here.
				XmConfig.userBean.setS_no(account);
				ActivitesManager.toSetPassword(ForgetPassword.this);
				finish();
				break;
			default:
				break;
			}
			
		}
		
	};
	
}
