/*
 * These tests drive the app's screens after logging in through the AppTest helpers, reaching each
 * screen by clicks from the me tab of MainActivity_Chart. One test covers settings and logout, one
 * the questionnaire flow, and one the personal center with its avatar. Robolectric records
 * activity starts without launching them. So each screen is taken over with follow or start, and a
 * result is returned by hand with receiveResult. Several steps idle the main looper so that posted
 * work runs before the assertions.
 */
package com.zenvivik.xmschool;

import static com.zenvivik.xmschool.MeTabTest.meTab;
import static com.zenvivik.xmschool.MeTabTest.row;
import static com.zenvivik.xmschool.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.InquiryActivity;
import com.zenvivik.xmschool.activity.InquiryListActivity;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.activity.PersonalCenterActivity;
import com.zenvivik.xmschool.activity.SetPasswordActivity;
import com.zenvivik.xmschool.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Questionnaires, settings and the personal center. */
public class SettingsTest extends AppTest {

	/**
	 * Clicks the right-hand title image of the me tab and returns the SettingActivity that follow
	 * obtains from main.
	 */
	private static SettingActivity settings(MainActivity_Chart main) {
		meTab(main).findViewById(R.id.title_right_image).performClick();
		return follow(main, SettingActivity.class);
	}

	@Test
	public void settingsOpensItsTargetsAndLogsOut() {
		SettingActivity setting = settings(login("13800000001", "123456"));
		click(setting, R.id.tv_setting_personal);
		follow(setting, PersonalCenterActivity.class);
		// Only the intent is checked here. It must name SetPasswordActivity and carry type
		// "alter".
		click(setting, R.id.tv_setting_password);
		Intent password = shadowOf(setting).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), password.getComponent().getClassName());
		assertEquals("alter", password.getStringExtra("type"));

		// Logout must clear the chat user and the app's user name, and leave the account field
		// empty. Once queued main-thread work has run, the login screen must start nothing
		// further.
		click(setting, R.id.tv_setting_logout);
		LoginActivity login = follow(setting, LoginActivity.class);
		assertEquals("", text(login.getWindow().getDecorView(), R.id.accountEdit));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertNull(SchoolApplication.getInstance().getCurrentUserInfo().getName());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * A ListView creates its child views only after measure and layout. At 1000 by 2000 pixels
	 * every option fits, so child index equals adapter position.
	 */
	private static View option(View question, int position) {
		ListView options = (ListView) question.findViewById(R.id.lv_inquiry_options);
		options.measure(0, 0);
		options.layout(0, 0, 1000, 2000);
		return options.getChildAt(position);
	}

	private static void choose(View question, int position) {
		option(question, position).findViewById(R.id.child_opinion).performClick();
	}

	@Test
	public void answeredQuestionnaireLeavesTheList() {
		MainActivity_Chart main = login("13900000001", "123456");
		meTab(main).findViewById(R.id.ll_Inquiry).performClick();
		InquiryListActivity list = follow(main, InquiryListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_inquiryList);
		// The rows load asynchronously. Row 1 is the questionnaire that gets answered.
		waitFor(() -> rows.getAdapter().getCount() >= 2);
		assertEquals("家长满意度调查", row(rows, 1, R.id.tv_message_title));

		// The click starts InquiryActivity for a result. The test starts it itself with that same
		// intent and keeps the intent for returning the result.
		rows.performItemClick(null, 1, 1);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		InquiryActivity inquiry = start(InquiryActivity.class, started);
		ViewGroup questions = (ViewGroup) inquiry.findViewById(R.id.ll_inquiry_questions);
		waitFor(() -> questions.getChildCount() == 2);
		// The first question takes one choice from four options; the second takes several choices.
		View single = questions.getChildAt(0), multiple = questions.getChildAt(1);
		assertEquals("1. 您对学校的总体评价是？", text(single, R.id.tv_inquiry_question));
		assertEquals(4, ((ListView) single.findViewById(R.id.lv_inquiry_options)).getAdapter().getCount());
		assertEquals("满意", text(option(single, 1), R.id.child_opinion));

		choose(single, 0);
		choose(single, 1); // one choice: B replaces A
		assertTrue(((RadioButton) option(single, 1).findViewById(R.id.child_radiobutton)).isChecked());
		assertFalse(((RadioButton) option(single, 0).findViewById(R.id.child_radiobutton)).isChecked());
		// With the second question unanswered, submit must only show a toast and not finish the
		// screen.
		click(inquiry, R.id.bt_inquiry_submit);
		assertEquals("请回答所有问题", toast());
		choose(multiple, 0);
		choose(multiple, 2);
		click(inquiry, R.id.bt_inquiry_submit);
		// Submitting both answers finishes the screen with result code 10 and the answered
		// questionnaire's id, "1".
		waitFor(() -> inquiry.isFinishing());
		assertEquals(10, shadowOf(inquiry).getResultCode());
		assertEquals("1", shadowOf(inquiry).getResultIntent().getStringExtra("id"));

		// Passing the result back with the original request intent makes the list drop the
		// answered row, so only the other questionnaire remains.
		shadowOf(list).receiveResult(started, 10, shadowOf(inquiry).getResultIntent());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("学生午餐情况调查", row(rows, 0, R.id.tv_message_title));
		// A freshly opened list still shows one row. The answer therefore counts on the server,
		// not only in the first list's adapter.
		InquiryListActivity again = start(InquiryListActivity.class, null);
		ListView rows2 = (ListView) again.findViewById(R.id.lv_inquiryList);
		waitFor(() -> rows2.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows2.getAdapter().getCount());
	}

	/**
	 * Clicking the row opens an AlertDialog whose view is an EditText. Pressing its positive
	 * button and then idling the looper lets the resulting toast and text update take effect.
	 */
	private static void edit(Activity screen, int row, String value) {
		screen.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalCenterSavesContactsAndAvatar() throws Exception {
		SettingActivity setting = settings(login("13800000001", "123456"));
		click(setting, R.id.tv_setting_personal);
		PersonalCenterActivity center = follow(setting, PersonalCenterActivity.class);
		View screen = center.getWindow().getDecorView();
		assertEquals("北京市东城区学府路1号", text(screen, R.id.et_address));
		// An empty value is refused with toast_nick_not_isnull, and the shown address stays as it
		// was.
		edit(center, R.id.ll_Alteraddress, "");
		assertEquals(center.getString(R.string.toast_nick_not_isnull), toast());
		assertEquals("北京市东城区学府路1号", text(screen, R.id.et_address));
		edit(center, R.id.ll_Alteraddress, "北京市西城区新街1号");
		edit(center, R.id.ll_Alterphone, "010-12345678");
		edit(center, R.id.ll_Alteremail, "new@school.example");

		// a new avatar from the camera
		center.findViewById(R.id.ll_Alterphoto).performClick();
		// The latest dialog is the photo chooser. Its camera button must start
		// ACTION_IMAGE_CAPTURE with a file Uri in EXTRA_OUTPUT.
		ShadowDialog.getLatestDialog().findViewById(R.id.but_camera).performClick();
		Intent camera = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a 64 by 64 PNG to the requested path, acting as the camera. RESULT_OK is then
		// returned with null data, so the screen has to read the photo from that path.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);

		// 服务器拒绝保存：提示失败，不再显示保存中
		answer("updateMember", "<root><code>0</code><msg>用户不存在</msg></root>");
		// The failure must close the saving dialog and keep the screen open.
		click(center, R.id.title_right_text);
		waitFor(() -> "修改失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(center.isFinishing());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The second save must report success and finish the screen.
		click(center, R.id.title_right_text);
		waitFor(() -> "修改成功".equals(toast()));
		assertTrue(center.isFinishing());
		// After success, facepath must have moved from the seeded upload/face1.png to another path
		// under upload/, showing that the new avatar was stored.
		String facepath = XmConfig.userBean.getFacepath();
		assertNotEquals("upload/face1.png", facepath);
		assertTrue(facepath.startsWith("upload/"));

		// A new PersonalCenterActivity must show the three edited values, proving they were saved
		// and not only displayed.
		View again = start(PersonalCenterActivity.class, null).getWindow().getDecorView();
		assertEquals("北京市西城区新街1号", text(again, R.id.et_address));
		assertEquals("010-12345678", text(again, R.id.et_phone));
		assertEquals("new@school.example", text(again, R.id.et_email));
	}
}
