/*
 * Drives the login screen of the app under Robolectric and checks which user record the
 * application keeps and which chat account is signed in afterwards. Each test logs in through the
 * shared helper and then reads the stored user through saved(), so its assertions always follow
 * the latest successful login. The return-visit test depends on the saved user surviving between
 * launches of the login screen. It also depends on the chat session being ended separately from
 * that saved user.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.bean.UserBean;

import org.junit.Test;

/** Logging in, and the return visit of a saved user. */
public class LoginTest extends AppTest {

	/**
	 * Reads the application's user record on every call instead of caching it, so a second login
	 * within the same test is picked up.
	 */
	private static UserBean saved() {
		return SchoolApplication.getInstance().getCurrentUserInfo();
	}

	@Test
	public void teacherLogsInToMainScreen() {
		MainActivity_Chart main = login("13800000001", "123456");
		assertEquals(4, ((RadioGroup) main.findViewById(R.id.tabs_rg1)).getChildCount());
		// Straight after login the first tab must already be the checked one.
		assertEquals(R.id.tab_rb_a1, ((RadioGroup) main.findViewById(R.id.tabs_rg1)).getCheckedRadioButtonId());
		assertEquals("王老师", saved().getName());
		// Type codes used across these tests are "2" for the teacher account, "1" for the student
		// and "3" for the parent.
		assertEquals("2", saved().getType());
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void studentAndParentLogInWithTheirOwnType() {
		login("20150001", "123456");
		assertEquals("张小明", saved().getName());
		assertEquals("1", saved().getType());
		assertEquals("1", saved().getParent_relation());
		assertEquals("20150001", EMChatManager.getInstance().getCurrentUser());
		// A second login in the same test must replace both the saved user and the chat user.
		login("13900000001", "123456");
		assertEquals("张大明", saved().getName());
		assertEquals("3", saved().getType());
		assertEquals("13900000001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void emptyAccountAndWrongPasswordAreRefused() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.passwordEdit, "123456");
		// With the account left empty the refusal toast appears at once, so no waitFor is needed,
		// unlike the server refusal below.
		click(login, R.id.but_login);
		assertEquals(login.getString(R.string.inputaccount), toast());

		type(login, R.id.accountEdit, "13800000001");
		type(login, R.id.passwordEdit, "654321");
		click(login, R.id.but_login);
		// A wrong password is refused only when the server reply arrives, hence the wait.
		waitFor(() -> "登录失败".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// After a failed login no user name may be stored.
		assertNull(saved().getName());
	}

	@Test
	public void returnVisitLogsTheSavedUserInAgain() {
		login("13900000001", "123456");
		// 再次打开应用：登录页自己用保存的用户登录
		LoginActivity again = start(LoginActivity.class, null);
		waitFor(() -> again.isFinishing());
		follow(again, MainActivity_Chart.class);

		// 聊天会话已失效时：用保存的账号密码重新登录聊天
		SchoolApplication.hxSDKHelper.logout(true, null);
		LoginActivity third = start(LoginActivity.class, null);
		waitFor(() -> third.isFinishing());
		// The account field is filled from the saved user before the screen finishes.
		assertEquals("13900000001", ((android.widget.EditText) third.findViewById(R.id.accountEdit)).getText().toString());
		follow(third, MainActivity_Chart.class);
		assertEquals("13900000001", EMChatManager.getInstance().getCurrentUser());
	}
}
