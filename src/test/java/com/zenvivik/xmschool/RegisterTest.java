/*
 * Registers a parent and a teacher by going from the login screen's register button to the role
 * list and on to the role's form, then logs in with the new account. The form helpers fill the
 * shared fields and the child fields by id. tap() presses buttons that have no id by their text.
 * addRow drives the class picker dialog by key events and draws it so that its wheel actually
 * scrolls. Refusal tests cover checks made before any request as well as server replies with and
 * without a message.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.activity.RegisterListActivity;
import com.zenvivik.xmschool.activity.RegisterParentActivity;
import com.zenvivik.xmschool.activity.RegisterTeacherActivity;
import com.zenvivik.xmschool.utils.DateTimePickerDialog;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Parent and teacher registration, from the login screen's register button. */
public class RegisterTest extends AppTest {

	/** Taps the view showing {@code text} that takes a tap (these buttons have no id; titles take no tap). */
	private static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// performClick returns true only when a listener ran, so views that merely show the same
		// text, such as titles, are skipped.
		for (View v : found) {
			if (v.performClick()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no matching view reacted.
		throw new AssertionError("nothing to tap: " + text);
	}

	/**
	 * Login screen, then the register list, then the role named by its text, then that role's
	 * form.
	 */
	private static <T extends Activity> T register(String who, Class<T> type) {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.but_register);
		RegisterListActivity list = follow(login, RegisterListActivity.class);
		tap(list.getWindow().getDecorView(), who);
		return follow(list, type);
	}

	private static void fill(Activity a, String name, String phone, String sfzh) {
		type(a, R.id.et_name, name);
		type(a, R.id.et_phone, phone);
		// Every account gets the same password, which the tests later use to log in.
		type(a, R.id.et_password, "abc123");
		type(a, R.id.et_identity, sfzh);
	}

	private static void fillChild(Activity a, String no, String name, String sfzh) {
		type(a, R.id.et_child_no, no);
		type(a, R.id.et_child_name, name);
		type(a, R.id.et_child_identity, sfzh);
	}

	@Test
	public void parentRegistersAndThenLogsIn() {
		RegisterParentActivity reg = register("我是家长", RegisterParentActivity.class);
		fill(reg, "李大红", "13700000005", "110101198001010066");
		fillChild(reg, "20150002", "李小红", "110101200806020022");
		type(reg, R.id.et_family_address, "北京市东城区安定路8号"); // 其 Base64 含 '+'
		tap(reg.getWindow().getDecorView(), "注册");
		waitFor(() -> "注册已提交，请等待审核通过".equals(toast()));
		follow(reg, LoginActivity.class);
		login("13700000005", "abc123");
		assertEquals("李大红", SchoolApplication.getInstance().getCurrentUserInfo().getName());
		assertEquals("3", SchoolApplication.getInstance().getCurrentUserInfo().getType());
		assertEquals("北京市东城区安定路8号", SchoolApplication.getInstance().getCurrentUserInfo().getDz());
	}

	@Test
	public void parentFormRefusals() throws Exception {
		RegisterParentActivity reg = register("我是家长", RegisterParentActivity.class);
		View root = reg.getWindow().getDecorView();
		fillChild(reg, "20150002", "李小红", "110101200806020022");
		// The name is left empty; the check runs before any request, so the toast is immediate.
		fill(reg, "", "13700000005", "110101198001010066");
		tap(root, "注册");
		assertEquals("请输入姓名", toast());
		// A seven-digit phone number fails the local format check.
		fill(reg, "李大红", "1370000", "110101198001010066");
		tap(root, "注册");
		assertEquals("手机号码格式不正确", toast());
		// 学生信息与学校的记录不符：显示服务器的说明，不离开注册页
		fill(reg, "李大红", "13700000005", "110101198001010066");
		fillChild(reg, "20150002", "李小红", "110101200806020099");
		tap(root, "注册");
		waitFor(() -> "学生信息不匹配".equals(toast()));
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
		// 服务器拒绝而未附说明
		answer("goRegisterParent", "<root><code>0</code></root>");
		tap(root, "注册");
		waitFor(() -> "注册失败，请重新注册。".equals(toast()));
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	/** Opens the class picker once the classes and subjects are in; moves the class wheel down {@code down} times; confirms. */
	private static void addRow(RegisterTeacherActivity reg, int down, String[] classes) {
		// Keeps clicking until the dialog is both created and showing, since it opens only after
		// the classes and subjects have loaded.
		waitFor(() -> {
			click(reg, R.id.ll_addClass);
			return ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog
					&& ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker np = dialog.findViewById(R.id.np_class);
		View decor = dialog.getWindow().getDecorView();
		// An off-screen bitmap the size of the dialog, used only so that draw() runs the wheel's
		// scrolling.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// The class wheel must offer exactly the loaded classes in order.
		assertArrayEquals(classes, np.getDisplayedValues());
		for (int i = 0; i < down; i++) {
			// One press and release of DPAD_DOWN moves the wheel one entry.
			np.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			np.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			// 滚轮在绘制时滚动（computeScroll）：推进时间并绘制对话框
			for (int k = 0; k < 10; k++) {
				// 10 steps of 50 ms, 500 ms per entry, so the scroll settles before the next key
				// or the confirm.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				dialog.getWindow().getDecorView().draw(canvas);
			}
		}
		// True confirms that tv_ok had a listener and the row was added.
		assertTrue(dialog.findViewById(R.id.tv_ok).performClick());
	}

	private static String rowText(LinearLayout rows, int i) {
		ViewGroup line = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
		return ((TextView) line.getChildAt(0)).getText() + " " + ((TextView) line.getChildAt(1)).getText() + " "
				+ ((TextView) line.getChildAt(2)).getText();
	}

	@Test
	public void teacherRegistersWithTheClassRowsLeft() {
		RegisterTeacherActivity reg = register("我是教师", RegisterTeacherActivity.class);
		View root = reg.getWindow().getDecorView();
		fill(reg, "刘老师", "13700000007", "110101199001010077");
		tap(root, "注册");
		assertEquals("请添加班级信息", toast());

		String[] classes = { "一年级一班", "一年级二班" };
		// Down 0 keeps the first class and down 1 picks the second; subject and role stay at their
		// defaults in both rows.
		addRow(reg, 0, classes);
		addRow(reg, 1, classes);
		LinearLayout rows = reg.findViewById(R.id.ll_addClass_view);
		assertEquals(2, rows.getChildCount());
		assertEquals("一年级一班 语文 班主任", rowText(rows, 0));
		assertEquals("一年级二班 语文 班主任", rowText(rows, 1));
		// Taps the remove control of row 0, whose text is "x".
		tap(rows.getChildAt(0), "x");
		assertEquals(1, rows.getChildCount());
		assertEquals("一年级二班 语文 班主任", rowText(rows, 0));

		tap(root, "注册");
		waitFor(() -> "注册已提交，请等待审核通过".equals(toast()));
		follow(reg, LoginActivity.class);
		login("13700000007", "abc123");
		assertEquals("刘老师", SchoolApplication.getInstance().getCurrentUserInfo().getName());
		// The stored teacher class equals the one row left after the removal.
		assertEquals("一年级二班", SchoolApplication.getInstance().getCurrentUserInfo().getTeacher_bjmc());
	}
}
