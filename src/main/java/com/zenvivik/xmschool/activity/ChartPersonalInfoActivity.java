/*
 * Shows another user's profile, looked up by the account passed as the "userId" extra, and lets
 * the viewer add that account as a chat contact or open a chat with it. onCreate reads the extra,
 * and initView sends a getMemberTranslate request whose reply reaches handler. handler stores the
 * rows in data and calls showUi, which fills the views and only then attaches the click listener
 * to the two buttons. onClick and addFriend afterwards read the shown account from data or
 * tv_user_id. logout shows a progress dialog while the chat helper signs out, then returns to the
 * login screen or reports the error.
 */
package com.zenvivik.xmschool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.views.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 个人资料 
 */
public class ChartPersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These views are bound by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.im_user_head)
	RoundImageView im_user_head;
	@ViewInject(R.id.tv_user_identity)
	TextView tv_user_identity;
	@ViewInject(R.id.tv_user_sex)
	TextView tv_user_sex;
	@ViewInject(R.id.tv_user_name)
	TextView tv_user_name;
	@ViewInject(R.id.tv_user_id)
	TextView tv_user_id;
	@ViewInject(R.id.but_add_firend)
	Button but_add_firend;
	@ViewInject(R.id.but_send_message)
	Button but_send_message;
	
	/**
	 * A new dialog is created by each addFriend call that passes its checks; the worker thread
	 * dismisses it through runOnUiThread on both success and failure.
	 */
	private ProgressDialog progressDialog; // 发送好友请求提示框
	/**
	 * Stays "" when the activity is started without extras, in which case the lookup is sent with
	 * an empty yhzhArray value.
	 */
	private String userName = "";
	/**
	 * Replaced as a whole by handler; every reader uses only row 0.
	 */
	private List<Map<String,String>> data = new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.char_personal_info);
		ViewUtils.inject(this);
		if(getIntent().getExtras()!=null){
			userName = getIntent().getExtras().getString("userId");
		}
		initView();
	}

	/**
	 * 初始化标题
	 */
	private void initView(){
		initTitleView();
		setTitleContent(R.drawable.back_1, R.string.personerInfo, 0);
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("yhzhArray", userName);
		// The account goes under the key yhzhArray of a getMemberTranslate request.
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/app/webtest.do?method=go&", "getMemberTranslate", map);
		requestData(url, handler, 1, 0);
		// title_left_image is set up by initTitleView; its clicks land in the title_left_image
		// case of onClick.
		title_left_image.setOnClickListener(this);
		
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 is handled, so any other code, or an empty list, leaves the screen blank
			// and both buttons without listeners.
			switch (msg.what) {
			case 1:
				// Unchecked cast: obj must be a List of String maps, or this throws
				// ClassCastException.
				data = (List<Map<String, String>>) msg.obj;
				if (data != null && data.size() > 0) {
					showUi();
				}
				break;
			}
			
		}
	};
	/**
	 * 显示数据
	 */
	protected void showUi() {
		// facepath is relative and is appended to the server base path.
		ImageLoader.getInstance().displayImage("http://203.0.113.10/app/"+data.get(0).get("facepath"), im_user_head, SchoolApplication.getInstance().getDisplayImageOptions());
		tv_user_name.setText(data.get(0).get("name"));
		tv_user_sex.setText(data.get(0).get("xb"));
		// "1" shows student, "2" teacher, and any other value, for example "3" or "0", shows
		// parent; the "type" key must be present because equals is called on it.
		if (data.get(0).get("type").equals("1")) {
			tv_user_identity.setText("学生");
		}else if(data.get(0).get("type").equals("2")){
			tv_user_identity.setText("教师");
		}else {
			tv_user_identity.setText("家长");
		}
		tv_user_id.setText(data.get(0).get("yhzh"));
		// Listeners are attached only here, so no button reacts before a profile row has arrived.
		but_add_firend.setOnClickListener(this);
		but_send_message.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so setClickable(false) has to come after it
		// for an existing contact's add button to ignore taps.
		if (isExistingContact(data.get(0).get("yhzh"))) {
			but_add_firend.setClickable(false);
			but_add_firend.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		
	}

	/**
	 * 获取时间
	 * @return
	 */
	public String getNowTime(){
		// A new formatter is made on each call; the output uses the device's default time zone and
		// a 24-hour clock.
		SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format_time.format(new Date(System.currentTimeMillis()));
		return time;
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_add_firend:
			addFriend();
			break;
		case R.id.but_send_message:
			// The chat screen receives the shown account under the same "userId" extra name this
			// activity reads.
			startActivity(new Intent(ChartPersonalInfoActivity.this, ChatActivity.class).putExtra("userId", data.get(0).get("yhzh")));
			break;
		case R.id.title_left_image:
			finish();
			break;
		default:
			break;
		}
	};


	/**
	 * 判断联系人列表中是否已包含该账号
	 * @param value
	 * @return
	 */
	private boolean isExistingContact(String value) {
		// Linear scan over the contact keys; a null value never matches, so it returns false.
		Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
				.getContactList();
		boolean exists = false;
		Iterator<Map.Entry<String, User>> iterator = users.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			if (entry.getKey().equals(value)) {
				exists = true;
				break;
			} else {
				exists = false;
			}

		}
		return exists;
	}

	/**
	 * 添加好友
	 */
	private void addFriend() {
		// tv_user_id holds the yhzh value set in showUi, so this compares the logged-in user name
		// with the viewed account.
		if(SchoolApplication.getInstance().getUserName().equals(tv_user_id.getText().toString())){
			String st = getString(R.string.not_add_myself);
			startActivity(new Intent(ChartPersonalInfoActivity.this, AlertDialog.class).putExtra("msg", st));
			return;
		}
		// Contacts are checked first and the blacklist only inside that branch, so a blacklisted
		// contact gets its own message; accounts that are not contacts fall through to the
		// request.
		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(tv_user_id.getText().toString())){
			//提示已在好友列表中(在黑名单列表里)，不可以添加
			if(EMContactManager.getInstance().getBlackListUsernames().contains(tv_user_id.getText().toString())){
				startActivity(new Intent(ChartPersonalInfoActivity.this, AlertDialog.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String st = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(ChartPersonalInfoActivity.this, AlertDialog.class).putExtra("msg", st));
			return;
		}
		
		// Touching outside does not close the dialog; the background thread dismisses it.
		progressDialog = new ProgressDialog(ChartPersonalInfoActivity.this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// addContact runs on a worker thread, and both outcomes go back through runOnUiThread
		// because dialogs and toasts must be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				
				try {
					//demo写死了个reason，实际应该让用户手动填入
					String s = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(tv_user_id.getText().toString(), s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							// The failure toast appends the exception's message to the fixed text.
							Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 跳转到修改密码界面
	 */
	private void alterPassword() {
		Intent it = new Intent(this,SetPasswordActivity.class);
		it.putExtra("type", "alter");
		startActivity(it);
	}

	/**
	 * 账号登出
	 */
	void logout() {
		
		// The dialog stays up until the logout callback fires; onProgress does nothing.
		final ProgressDialog dialog = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		dialog.setMessage(st);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {

			@Override
			public void onSuccess() {
				// Callbacks may arrive off the main thread, so dismissing and navigating are
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// 重新显示登陆页面
						ActivitesManager.toLogin(ChartPersonalInfoActivity.this);
						
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						Toast.makeText(ChartPersonalInfoActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

}
