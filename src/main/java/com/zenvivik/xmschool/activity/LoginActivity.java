/*
 * Signs a user in to the school service, then to the chat server through EMChatManager, and caches
 * the user's profile and contacts. On launch, a saved user with a name either goes straight to
 * loading groups, conversations and the user list (when chat is already logged in) or has its
 * account and password put back into the fields before login_huanxin runs. The login button checks
 * the fields, and login sends the account and an MD5 of the password. The reply is parsed into
 * data, and handler message 1 runs saveUser and then the chat login or the friend-list path. A
 * friend list is turned into a comma list of accounts for getUserInfo, whose reply is saved as
 * contacts before the main screen opens. username, password, data and handler are shared by all
 * these steps.
 */
package com.zenvivik.xmschool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.bean.UserBean;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.MD5Util;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity {

	/**
	 * This field hides the inherited context field, so code in this class uses this Activity
	 * reference.
	 */
	private Activity context;
	private EditText accountEdit;
	private EditText passwordEdit;
	private ImageView im_loading;

	/**
	 * Filled by isInputComplete; password holds plain text until login_huanxin replaces it with
	 * its MD5.
	 */
	private String username;
	private String password;

	/**
	 * Rows parsed from the login reply; saveUser reads only the first row.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	/**
	 * These codes share one switch with 0, 1, -1 and the XmConfig friend-list codes, and Java
	 * rejects duplicate case constants, so all of them must differ.
	 */
	private final int LOGIN_HUANXIN_SUCCESS = 100;
	private final int GET_USERINFO_SUCCESS = 101;
	private final int GET_USERINFO_FAIL = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		context = this;
		initView();
	}

	private void initView() {
		accountEdit = (EditText) findViewById(R.id.accountEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		im_loading = (ImageView) findViewById(R.id.im_loading);

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling the dialog clears progressShow; the chat login's onSuccess does nothing while
		// it is false, so a cancelled login is dropped.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		XmConfig.userBean = SchoolApplication.getInstance().getCurrentUserInfo();
		// Automatic login runs only for a stored user with a non-empty name.
		if ( XmConfig.userBean != null && !TextUtils.isEmpty(XmConfig.userBean.getName()) ) {
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				im_loading.setVisibility(View.VISIBLE);
				ShowBusyDialog(this, "");
				getUserList(handler);
			} else {
				// The fields are refilled because login_huanxin gets its account and password
				// through isInputComplete, which reads them from the fields.
				accountEdit.setText(XmConfig.userBean.getS_no());
				passwordEdit.setText(XmConfig.userBean.getPassword());
				pd.show();
				login_huanxin();
			}
		}
	}

	public void forgetPaw(View v) {
		Intent it = new Intent(this, ForgetPassword.class);
		this.startActivity(it);
	}

	public void but_login(View v) {
		if (isInputComplete()) {
			pd.show();
			login();
		}
	}

	/**
	 * Returns true only when both trimmed fields are non-empty, and only the first missing one
	 * gets a toast. It also overwrites username and password as a side effect.
	 */
	private boolean isInputComplete() {
		boolean flag = false;
		username = accountEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(context, R.string.inputaccount, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, R.string.inputPassword, Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	public void but_register(View v) {
		ActivitesManager.toRegisterList(context);
	}

	/**
	 * 登录请求
	 */
	private void login() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("yhzh", username);
		// The password is sent only as its MD5 digest under "mm", with the account under "yhzh".
		map.put("mm", MD5Util.string2MD5(password));
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&", "isLogin", map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String[] requestValue = getRequestData(responseBody);
				// A missing reply or status is treated like a failed request and sends message 0.
				if (requestValue == null || requestValue[0] == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				Message msg;
				// Both branches replace data with the parsed "row" elements; only status "1" leads
				// to message 1, which uses them.
				if (requestValue[0].equals("1")) {
					data = XmlAnalysis.parserXml(requestValue[1], "row");
					msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					data = XmlAnalysis.parserXml(requestValue[1], "row");
					msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("--------登录失败----------");
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 登录成功，开始登录环信
				// saveUser must come first: it reads data row 0 and the still-plain password and
				// sets XmConfig.userBean before any later step.
				saveUser();
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					getUserList(handler);
				} else {
					login_huanxin();
				}
				break;
			case -1:
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 0: // 登录失败
				// Only case 0 dismisses the login dialog; case -1 shows the same toast and leaves
				// it up.
				pd.dismiss();
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case GET_USERINFO_SUCCESS: // 获取用户资料
				// The friend flag is set before the contacts are saved and the main screen opens.
				XmConfig.isLoadingUserFriend = true;
				HideBusyDialog();
				saveUserInfo((List<Map<String, String>>) msg.obj);
				ActivitesManager.toMain(LoginActivity.this);
				finish();
				break;
			case GET_USERINFO_FAIL:
				ActivitesManager.toMain(LoginActivity.this);
				finish();
				break;
			case XmConfig.LOADING_USER_FRIEND_SUCCESS: // 表示请求好友列表成功
				System.out.println("------------获取好友列表成功-----");
				// msg.obj here is a list of account strings, which getServiceUserInfo casts each
				// element to.
				getServiceUserInfo(msg.obj);
				break;
			case XmConfig.LOADING_USER_FRIEND_FAIL: // 表示请求好友列表失败
				System.out.println("------------获取好友列表失败-----");
				ActivitesManager.toMain(LoginActivity.this);
				finish();
				break;
			case LOGIN_HUANXIN_SUCCESS:
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 保存用户信息到用户表
	 */
	private void saveUserInfo(List<Map<String, String>> msgObj) {
		List<User> users = new ArrayList<User>();
		Map<String, User> userlist = new HashMap<String, User>();
		// A null or empty reply still reaches the DAO, with an empty list.
		if (msgObj != null && msgObj.size() > 0) {
			for (Map<String, String> map : msgObj) {
				User user = new User();
				user.setUserid(map.get("id"));
				user.setS_no(map.get("yhzh"));
				user.setSjhm(map.get("sjhm"));
				user.setNick(map.get("name"));
				user.setUsername(map.get("name"));
				user.setType(map.get("type"));
				user.setAvatar(map.get("facepath"));
				user.setXb(map.get("xb"));

				userlist.put(map.get("yhzh"), user);
				users.add(user);
			}
		}
		UserDao dao = new UserDao(context);
		dao.saveToMyContactList(users);
	}

	/**
	 * 根据好友账号列表请求用户资料
	 */
	private void getServiceUserInfo(Object msgObj) {
		// Accounts are joined with a trailing comma each; for example, ["a", "b"] becomes "a,b,".
		StringBuffer accountArray = new StringBuffer();
		List userList = (List) msgObj;
		for (Iterator iterator = userList.iterator(); iterator.hasNext();) {
			String yhzh = (String) iterator.next();

			accountArray.append(yhzh + ",");
		}
		getUserInfo(accountArray.toString());
	}

	/**
	 * 获取用户头像信息
	 * 
	 * @param accountArray
	 */
	private void getUserInfo(String accountArray) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("yhzhArray", accountArray.toString());
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&",
				"getMemberTranslate", map);
		// The reply comes back to handler as GET_USERINFO_SUCCESS or GET_USERINFO_FAIL, and both
		// lead to the main screen.
		requestData(url, handler, GET_USERINFO_SUCCESS, GET_USERINFO_FAIL);
	}

	public void login_huanxin() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}

		// The fields are read again and the password hashed, so the chat server gets the same
		// digest login sent; for example, "abc" becomes MD5Util.string2MD5("abc"). With an empty
		// field, password keeps whatever value it already had.
		if (isInputComplete()) {
			password = MD5Util.string2MD5(password);
		}

		final long start = System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (progressShow) {
					// 登陆成功，保存用户名密码
					SchoolApplication.getInstance().setUserName(username);
					SchoolApplication.getInstance().setPassword(password);
					try {
						// 加载所有本地群和会话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// 处理好友和群组
						initializeContacts();
					} catch (Exception e) {
						e.printStackTrace();
						// 取好友或者群聊失败，不让进入主页面
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								DemoHXSDKHelper.getInstance().logout(true, null);
								Toast.makeText(getApplicationContext(),
										R.string.login_failure_failed, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}

					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							SchoolApplication.currentUserNick.trim());
					// A failed nickname update is only logged and does not stop login.
					if (!updatenick) {
						Log.e("LoginActivity", "update current user nick fail");
					}
					if (!LoginActivity.this.isFinishing() && pd.isShowing()) {
						pd.dismiss();
					}
					
					// 进入主页面
					pd.dismiss();
					ActivitesManager.toMain(LoginActivity.this);
					finish();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// The error toast and dialog dismissal are posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(),
								getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 初始化通讯录
	 */
	private void initializeContacts() {
		// Two fixed entries, keyed by the usernames "item_new_friends" and "item_groups" with S_no
		// "10000" and "10001", are stored both in the helper's in-memory contact list and in the
		// database.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		newFriends.setS_no("10000");
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setS_no("10001");
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 保存用户
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 保存登录返回的用户信息
	 */
	public void saveUser() {
		// Every field comes from data row 0, so this needs at least one parsed row.
		UserBean userBean =  new UserBean();
		userBean.setId(data.get(0).get("id"));
		userBean.setType(data.get(0).get("type"));
		userBean.setName(data.get(0).get("name"));
		userBean.setXb(data.get(0).get("xb"));
		userBean.setSfzh(data.get(0).get("sfzh"));
		userBean.setSjhm(data.get(0).get("sjhm"));
		userBean.setEmail(data.get(0).get("email"));
		userBean.setDh(data.get(0).get("dh"));
		userBean.setDz(data.get(0).get("dz"));
		userBean.setFacepath(data.get(0).get("facepath"));
		userBean.setS_xjh(data.get(0).get("s_xjh"));
		// Only type "1" uses "s_no" as the account; any other type uses the phone number "sjhm",
		// for example a type "2" user's s_no becomes their sjhm value.
		if (!userBean.getType().equals("1")) {
			userBean.setS_no(data.get(0).get("sjhm"));
		} else {
			userBean.setS_no(data.get(0).get("s_no"));
		}
		// Stores whatever password holds now; on the button path this is still the plain text that
		// initView puts back into the field on the next launch.
		userBean.setPassword(password);

		userBean.setS_bjmc(data.get(0).get("s_bjmc"));
		userBean.setS_bjid(data.get(0).get("s_bjid"));
		userBean.setS_csrq(data.get(0).get("s_csrq"));
		userBean.setS_gj(data.get(0).get("s_gj"));
		userBean.setS_zxzt(data.get(0).get("s_zxzt"));
		userBean.setS_qrcode(data.get(0).get("s_qrcode"));
		userBean.setS_card(data.get(0).get("s_card"));
		userBean.setS_sid(data.get(0).get("p_sid"));
		userBean.setP_relation(data.get(0).get("p_relation"));
		userBean.setT_type(data.get(0).get("t_type"));
		userBean.setLrsj(data.get(0).get("lrsj"));

		userBean.setParent_sjhm(data.get(0).get("parent_sjhm"));
		userBean.setParent_name(data.get(0).get("parent_name"));
		userBean.setParent_relation(data.get(0).get("parent_relation"));
		userBean.setParent_facepath(data.get(0).get("parent_facepath"));

		userBean.setStudent_no(data.get(0).get("student_no"));
		userBean.setStudent_name(data.get(0).get("student_name"));
		userBean.setStudent_facepath(data.get(0).get("student_facepath"));

		userBean.setTeacher_bjid(data.get(0).get("teacher_bjid"));
		userBean.setTeacher_bjmc(data.get(0).get("teacher_bjmc"));
		userBean.setTeacher_subjec(data.get(0).get("teacher_subject"));
		userBean.setTeacher_subject_id(data.get(0).get("teacher_subject_id"));
		userBean.setTeacher_type(data.get(0).get("teacher_type"));
		// The bean is set globally and also persisted, and initView reads the persisted copy on
		// the next launch to decide on automatic login.
		XmConfig.userBean = userBean;
		SchoolApplication.getInstance().saveCurrentUserInfo(userBean);
	}

}
