/*
 * Covers the fourth tab and the screens reached from it, for teacher, student and parent accounts.
 * Shared helpers open that tab, read text from views and adapter rows, and tap a list row before
 * following to the activity it started. Tests chain those taps from class to member to parent to
 * child. They wait wherever a list or a field is filled by a later server reply. The add-child and
 * change-classes tests then launch login again, or log out and back in, to show that the change
 * was stored and not only drawn.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.AddChildActivity;
import com.zenvivik.xmschool.activity.AlterTeacherActivity;
import com.zenvivik.xmschool.activity.ClassMemberListActivity;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.activity.MyInfoActivity;
import com.zenvivik.xmschool.activity.PersonalInfoActivity;
import com.zenvivik.xmschool.activity.SettingActivity;
import com.zenvivik.xmschool.utils.DateTimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The me tab, adding a child, a teacher's classes and a student's details. */
public class MeTabTest extends AppTest {

	/**
	 * Clicks the fourth tab and drains the main looper so the fragment at index 3 has built its
	 * view before it is returned.
	 */
	static View meTab(MainActivity_Chart main) {
		((RadioGroup) main.findViewById(R.id.tabs_rg1)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.fragments.get(3).getView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int position, int id) {
		// A fresh adapter row view, so rows beyond what the list has laid out can be read.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	static <T extends Activity> T tapRow(Activity activity, ListView list, int position, Class<T> next) {
		// Passes the position as the id as well; follow then returns the activity the tap started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return follow(activity, next);
	}

	@Test
	public void teacherOpensClassMembersAndOnToParentAndChild() {
		MainActivity_Chart main = login("13800000001", "123456");
		View me = meTab(main);
		assertEquals("王老师", text(me, R.id.tv_name_info));
		assertEquals("教师", text(me, R.id.tv_class_info));
		ListView classes = (ListView) me.findViewById(R.id.lv_myclass);
		assertEquals(2, classes.getAdapter().getCount());
		assertEquals("一年级二班", row(classes, 1, R.id.tv_class_name));

		ClassMemberListActivity members = tapRow(main, classes, 0, ClassMemberListActivity.class);
		assertEquals("一年级一班", text(members.getWindow().getDecorView(), R.id.title_middle_text));
		ListView list = (ListView) members.findViewById(R.id.lv_member_list);
		// Members arrive from the server; three rows mean the teacher, the student and one more
		// member.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("王老师", row(list, 0, R.id.tv_name));
		assertEquals("教师", row(list, 0, R.id.tv_type));
		assertEquals("张小明", row(list, 1, R.id.tv_name));
		assertEquals("学生", row(list, 1, R.id.tv_type));

		MyInfoActivity student = tapRow(members, list, 1, MyInfoActivity.class);
		assertEquals("张小明", text(student.getWindow().getDecorView(), R.id.tv_name_info));
		assertEquals("学生", text(student.getWindow().getDecorView(), R.id.tv_class_info));
		// The class name comes from a later request, so it is waited for, while the name and the
		// type are checked at once.
		waitFor(() -> text(student.getWindow().getDecorView(), R.id.tv_className).equals("一年级一班"));
		ListView parents = (ListView) student.findViewById(R.id.lv_myPatriarch);
		assertEquals(1, parents.getAdapter().getCount());
		assertEquals("张大明", row(parents, 0, R.id.tv_studentName));

		// MyInfoActivity serves student, parent and child alike; what it shows depends on the
		// tapped row.
		MyInfoActivity parent = tapRow(student, parents, 0, MyInfoActivity.class);
		assertEquals("张大明", text(parent.getWindow().getDecorView(), R.id.tv_name_info));
		assertEquals("家长", text(parent.getWindow().getDecorView(), R.id.tv_class_info));
		assertEquals("13900000001", text(parent.getWindow().getDecorView(), R.id.tv_phoneNum_info));
		ListView children = (ListView) parent.findViewById(R.id.lv_myChild);
		waitFor(() -> children.getAdapter().getCount() == 1);
		assertEquals("张小明", row(children, 0, R.id.tv_studentName));

		MyInfoActivity child = tapRow(parent, children, 0, MyInfoActivity.class);
		assertEquals("张小明", text(child.getWindow().getDecorView(), R.id.tv_name_info));
		waitFor(() -> text(child.getWindow().getDecorView(), R.id.tv_className).equals("一年级一班"));
	}

	@Test
	public void studentSeesOwnClassAndParent() {
		View me = meTab(login("20150001", "123456"));
		assertEquals("张小明", text(me, R.id.tv_name_info));
		assertEquals("学生", text(me, R.id.tv_class_info));
		ListView classes = (ListView) me.findViewById(R.id.lv_myclass);
		assertEquals(1, classes.getAdapter().getCount());
		assertEquals("一年级一班", row(classes, 0, R.id.tv_class_name));
		ListView parents = (ListView) me.findViewById(R.id.lv_myPatriarch);
		// The class list is ready at once, but the parent list is loaded afterwards, hence the
		// wait.
		waitFor(() -> parents.getAdapter().getCount() == 1);
		assertEquals("张大明", row(parents, 0, R.id.tv_studentName));
	}

	@Test
	public void parentSeesChildAndOpensIt() {
		MainActivity_Chart main = login("13900000001", "123456");
		View me = meTab(main);
		assertEquals("张大明", text(me, R.id.tv_name_info));
		assertEquals("家长", text(me, R.id.tv_class_info));
		ListView children = (ListView) me.findViewById(R.id.lv_myChild);
		waitFor(() -> children.getAdapter().getCount() == 1);
		assertEquals("张小明", row(children, 0, R.id.tv_studentName));
		MyInfoActivity child = tapRow(main, children, 0, MyInfoActivity.class);
		assertEquals("张小明", text(child.getWindow().getDecorView(), R.id.tv_name_info));
		assertEquals("学生", text(child.getWindow().getDecorView(), R.id.tv_class_info));
		waitFor(() -> text(child.getWindow().getDecorView(), R.id.tv_className).equals("一年级一班"));
	}

	@Test
	public void parentAddsChild() {
		MainActivity_Chart main = login("13900000001", "123456");
		meTab(main).findViewById(R.id.tv_addChild).performClick();
		AddChildActivity add = follow(main, AddChildActivity.class);
		type(add, R.id.et_no, "20150002");
		type(add, R.id.et_name, "李小明");
		type(add, R.id.et_identity, "110101200806020022");
		click(add, R.id.bt_next);
		// The first try uses a name the server refuses; the same number with the second name is
		// then accepted and the screen finishes.
		waitFor(() -> "请求错误".equals(toast()));
		type(add, R.id.et_name, "李小红");
		click(add, R.id.bt_next);
		waitFor(() -> "关联成功".equals(toast()));
		assertTrue(add.isFinishing());

		// the app opened again: the me tab lists both children
		LoginActivity again = start(LoginActivity.class, null);
		waitFor(() -> again.isFinishing());
		ListView children = (ListView) meTab(follow(again, MainActivity_Chart.class)).findViewById(R.id.lv_myChild);
		waitFor(() -> children.getAdapter().getCount() == 2);
		// After a fresh launch the new child is listed second, after the existing one.
		assertEquals("李小红", row(children, 1, R.id.tv_studentName));
	}

	@Test
	public void teacherChangesClasses() {
		MainActivity_Chart main = login("13800000001", "123456");
		meTab(main).findViewById(R.id.tv_alterClass).performClick();
		AlterTeacherActivity alter = follow(main, AlterTeacherActivity.class);
		ViewGroup rows = (ViewGroup) alter.findViewById(R.id.ll_addClass_view);
		assertEquals(2, rows.getChildCount());
		assertEquals("一年级二班", rowText(rows, 1, 0));
		assertEquals("数学", rowText(rows, 1, 1));
		// the picker opens once the classes and subjects have loaded; its defaults: 一年级一班 语文 班主任
		waitFor(() -> {
			// Clicks again on every poll, because clicks made before the data arrives show no
			// picker.
			alter.findViewById(R.id.ll_addClass).performClick();
			return ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog;
		});
		// Confirming with the picker's defaults appends a third row, whose third column holds the
		// role.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(3, rows.getChildCount());
		assertEquals("班主任", rowText(rows, 2, 2));
		// remove the first saved row (一年级一班)
		((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(3).performClick();
		assertEquals(2, rows.getChildCount());
		assertEquals("一年级二班", rowText(rows, 0, 0));
		// Saves the rows to the server; success is reported by toast.
		click(alter, R.id.title_right_image);
		waitFor(() -> "更新成功".equals(toast()));

		// log out and in again: the me tab shows the stored classes
		meTab(main).findViewById(R.id.title_right_image).performClick();
		SettingActivity setting = follow(main, SettingActivity.class);
		click(setting, R.id.tv_setting_logout);
		follow(setting, LoginActivity.class);
		// The stored order after logging in again is the kept class first and the newly added one
		// second, so the removed row is gone.
		ListView classes = (ListView) meTab(login("13800000001", "123456")).findViewById(R.id.lv_myclass);
		assertEquals(2, classes.getAdapter().getCount());
		assertEquals("一年级二班", row(classes, 0, R.id.tv_class_name));
		assertEquals("一年级一班", row(classes, 1, R.id.tv_class_name));
	}

	private static String rowText(ViewGroup rows, int row, int column) {
		// Each row's first child holds the columns: 0 class, 1 subject, 2 role.
		ViewGroup line = (ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0);
		return ((TextView) line.getChildAt(column)).getText().toString();
	}

	@Test
	public void personalInfoShowsStudentDetails() {
		// The screen takes name, no and identity as extras; class, parent and address come from
		// the server, so the class field is the one waited on.
		Intent intent = new Intent().putExtra("name", "张小明").putExtra("no", "20150001")
				.putExtra("identity", "110101200805010011");
		PersonalInfoActivity info = start(PersonalInfoActivity.class, intent);
		View screen = info.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.et_class).equals("一年级一班"));
		assertEquals("张小明", text(screen, R.id.et_name));
		assertEquals("20150001", text(screen, R.id.et_no));
		assertEquals("110101200805010011", text(screen, R.id.et_identity));
		assertEquals("张大明", text(screen, R.id.et_patriarch));
		assertEquals("北京市东城区和平街5号", text(screen, R.id.et_address));
	}
}
