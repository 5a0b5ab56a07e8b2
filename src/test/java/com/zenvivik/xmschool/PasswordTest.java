/*
 * Tests the two ways a password is set: the forgotten-password form reached from the login screen,
 * and the change screen reached from settings. forgetForm builds a filled-in form for the student
 * account, so each test varies only the birth date, the identity number or the passwords. Both
 * flows end on the shared set-password screen. The old-password row is hidden when that screen is
 * reached from the forgotten form and shown when it is reached from settings. Each successful
 * change is confirmed by logging in with the new password.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.ForgetPassword;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.activity.SetPasswordActivity;
import com.zenvivik.xmschool.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The forgotten password and the password change. */
public class PasswordTest extends AppTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The login screen of a phone with no saved user, its forgotten-password link, the student's identity filled in. */
	private static ForgetPassword forgetForm(String sfzh) {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forgetPaw);
		ForgetPassword form = follow(login, ForgetPassword.class);
		type(form, R.id.et_account, "20150001");
		type(form, R.id.et_name, "张小明");
		type(form, R.id.et_identity, sfzh);
		// 布局让 et_account 取得焦点；Robolectric 的 getCurrentFocus 只返回这里设置的视图
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_account));
		// The role is chosen last, after the fields are filled and the focus is set.
		click(form, R.id.rb_student);
		return form;
	}

	@Test
	public void forgottenPasswordIsSetAgainAndLogsIn() {
		ForgetPassword form = forgetForm("110101200805010011");
		click(form, R.id.et_birth_date);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(2008, 4, 1);
		popup.getContentView().findViewById(R.id.okBtn).performClick();
		assertEquals("2008-05-01", text(form, R.id.et_birth_date));
		click(form, R.id.bt_next);
		// A verified form finishes and opens the set-password screen.
		waitFor(() -> form.isFinishing());

		SetPasswordActivity set = follow(form, SetPasswordActivity.class);
		assertEquals("20150001", text(set, R.id.et_account));
		// Hidden on this path, while the settings path at the end of the file shows it.
		assertEquals(View.GONE, set.findViewById(R.id.ll_old_password).getVisibility());
		type(set, R.id.et_new_password, "654321");
		click(set, R.id.bt_next);
		waitFor(() -> set.isFinishing());
		assertEquals("密码修改成功", toast());

		LoginActivity login = follow(set, LoginActivity.class);
		type(login, R.id.accountEdit, "20150001");
		type(login, R.id.passwordEdit, "123456");
		click(login, R.id.but_login);
		// The old password must now be refused by the server.
		waitFor(() -> "登录失败".equals(toast()));
		type(login, R.id.passwordEdit, "654321");
		click(login, R.id.but_login);
		waitFor(() -> login.isFinishing());
		follow(login, MainActivity_Chart.class);
		assertEquals("张小明", SchoolApplication.getInstance().getCurrentUserInfo().getName());
	}

	@Test
	public void forgottenPasswordChecks() {
		ForgetPassword form = forgetForm("110101200805010011");
		click(form, R.id.bt_next);
		// A missing birth date is caught before any request, so the toast is already there.
		assertEquals("请输入出生日期", toast());
		// 身份证号不符：服务器拒绝，不进入设置密码
		type(form, R.id.et_birth_date, "2008-05-01");
		type(form, R.id.et_identity, "110101200805010099");
		click(form, R.id.bt_next);
		waitFor(() -> "验证信息不正确".equals(toast()));
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void passwordChangedFromSettings() {
		MainActivity_Chart main = login("13800000001", "123456");
		click(main, R.id.tab_rb_d5);
		ViewGroup tabs = main.findViewById(R.id.tab_content);
		// The me tab is taken as the last child of tab_content.
		View me = tabs.getChildAt(tabs.getChildCount() - 1);
		me.findViewById(R.id.title_right_image).performClick();
		SettingActivity settings = follow(main, SettingActivity.class);
		click(settings, R.id.tv_setting_password);
		SetPasswordActivity set = follow(settings, SetPasswordActivity.class);
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_old_password).getVisibility());
		assertEquals("13800000001", text(set, R.id.et_account));

		type(set, R.id.et_old_password, "111111");
		type(set, R.id.et_new_password, "654321");
		click(set, R.id.bt_next);
		// A wrong old password is refused by the server and the screen stays open.
		waitFor(() -> "请求错误".equals(toast()));
		assertFalse(set.isFinishing());

		type(set, R.id.et_old_password, "123456");
		click(set, R.id.bt_next);
		waitFor(() -> set.isFinishing());
		assertEquals("密码修改成功", toast());
		// Success here only finishes the screen and starts nothing, unlike the forgotten-password
		// flow, which goes on to login.
		assertNull(shadowOf(set).getNextStartedActivity());

		click(settings, R.id.tv_setting_logout);
		follow(settings, LoginActivity.class);
		// Logging in again with the new password proves the change was stored.
		login("13800000001", "654321");
		assertEquals("王老师", SchoolApplication.getInstance().getCurrentUserInfo().getName());
	}
}
