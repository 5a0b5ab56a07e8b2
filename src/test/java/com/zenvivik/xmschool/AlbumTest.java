/*
 * Drives the album screens end to end against the test server. albums() logs in and opens the
 * albums tab. open() taps an album and builds its timeline activity into the shared timeline
 * controller, and loaded() and back() wait on that list for a given row count. Rows are read by
 * asking the adapter for fresh views, and alert() reads and confirms the latest dialog. The tests
 * cover paging, adding, deletion rights by role, sharing to a class or to one student, and picture
 * browsing, always waiting for server replies before asserting.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.AddPhotoActivity;
import com.zenvivik.xmschool.activity.PhotoBrowseActivity;
import com.zenvivik.xmschool.activity.PhotoDetailsActivity;
import com.zenvivik.xmschool.activity.ShardPersonageListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The albums tab, an album's timeline, adding, deleting, sharing and browsing entries. */
public class AlbumTest extends AppTest {
	/**
	 * Controller of the timeline that open() built last; loaded() and back() act on it, so they
	 * refer to the most recently opened album.
	 */
	private ActivityController<PhotoDetailsActivity> timeline;

	/** Logs in, opens the albums tab and returns its list once loaded with {@code albums} rows. */
	private static ListView albums(String account, int albums) {
		Activity main = login(account, "123456");
		((RadioGroup) main.findViewById(R.id.tabs_rg1)).getChildAt(2).performClick();
		// The tab's list view and its adapter appear only after the album request is answered, so
		// both are awaited.
		waitFor(() -> main.findViewById(R.id.list) != null
				&& ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
		ListView list = main.findViewById(R.id.list);
		// The row count is checked here, so every caller also asserts how many albums the account
		// sees.
		assertEquals(albums, list.getAdapter().getCount());
		return list;
	}

	/** Taps the album row and returns its timeline once its first page is shown. */
	private PhotoDetailsActivity open(ListView albums, int row, int entries) {
		// The click is given no row view; the screen reacts to the position only.
		albums.performItemClick(null, row, row);
		// The intent the main screen started is replayed by hand, because Robolectric does not
		// launch the next activity on its own.
		Intent next = shadowOf((Activity) albums.getContext()).getNextStartedActivity();
		assertEquals(PhotoDetailsActivity.class.getName(), next.getComponent().getClassName());
		timeline = Robolectric.buildActivity(PhotoDetailsActivity.class, next).setup();
		return loaded(entries);
	}

	/** Waits until the timeline shows {@code entries} rows. */
	private PhotoDetailsActivity loaded(int entries) {
		ListView list = timeline.get().findViewById(R.id.lv_photo_info);
		// Waiting on an exact count also catches too many rows, as a count check after paging or
		// deletion.
		waitFor(() -> list.getAdapter().getCount() == entries);
		return timeline.get();
	}

	/** Comes back to the timeline from another screen: it reloads its first page. */
	private PhotoDetailsActivity back(int entries) {
		// Pausing and resuming the real controller reproduces coming back to the screen.
		timeline.pause().resume();
		return loaded(entries);
	}

	private static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.lv_photo_info);
		// getView with no convertView builds a new row from the adapter's current data, so the
		// text reflects the data, not what happens to be on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.tv_content)).getText().toString();
	}

	/**
	 * Reads the latest alert's message and presses its positive button. It idles the main looper
	 * so whatever the confirmation starts has run before the caller continues.
	 */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void albumsTabListsAlbumsAndTimelinePagesOnScroll() {
		// The student account sees 2 albums, with the class album first.
		ListView albums = albums("20150001", 2);
		View first = albums.getAdapter().getView(0, null, albums);
		assertEquals("一年级一班", ((TextView) first.findViewById(R.id.tv_album_name)).getText().toString());
		// The first page holds 20 entries, newest first: entries 25 down to 6.
		PhotoDetailsActivity album = open(albums, 0, 20);
		assertEquals("一班活动记录25", text(album, 0));
		assertEquals("一班活动记录6", text(album, 19));
		// Scrolling the outer scroll view to the bottom requests the next page, which adds entries
		// 5 to 1 for 25 rows.
		album.findViewById(R.id.myscrollview).scrollTo(0, 1000000);
		loaded(25);
		assertEquals("一班活动记录1", text(album, 24));

		// 看过图片回来：从第一页重新加载，滚到底仍接着加载第二页
		assertTrue(((GridView) row(album, 0).findViewById(R.id.gv_photoGridView)).performItemClick(null, 0, 0));
		follow(album, PhotoBrowseActivity.class);
		album = back(20);
		// The view is scrolled to the top first so the next scroll to the bottom is a new change
		// that reaches the end again.
		album.findViewById(R.id.myscrollview).scrollTo(0, 0);
		album.findViewById(R.id.myscrollview).scrollTo(0, 1000000);
		loaded(25);
		assertEquals("一班活动记录1", text(album, 24));
	}

	@Test
	public void addedEntryWithTwoPicturesComesFirst() throws Exception {
		// The teacher account sees 4 albums; row 0 is the class album.
		PhotoDetailsActivity album = open(albums("13800000001", 4), 0, 20);
		click(album, R.id.title_right_image);
		AddPhotoActivity add = follow(album, AddPhotoActivity.class);
		// Two pictures are added, each through the camera path of the picture dialog.
		for (int i = 0; i < 2; i++) {
			click(add, R.id.rl_addphoto);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.findViewById(R.id.but_camera).performClick());
			Intent camera = shadowOf(add).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// A real PNG is written at the camera's output path, so the add screen finds an actual
			// image file when the result arrives.
			File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The result is delivered as the camera would deliver it, with RESULT_OK and no data;
			// the picture is found through the output path.
			shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// The second picture slot is visible only once two pictures have been accepted.
		assertEquals(View.VISIBLE, add.findViewById(R.id.iv_photo2).getVisibility());
		type(add, R.id.et_contentText, "秋游");
		click(add, R.id.title_right_image);
		// The add screen closes itself once the upload reply comes back.
		waitFor(() -> add.isFinishing());
		assertEquals("上传成功", toast());

		// After coming back, the first page still has 20 rows; the new entry is first and pushes
		// the newest earlier entry to row 1.
		album = back(20);
		assertEquals("秋游", text(album, 0));
		// The new entry's grid shows both pictures.
		assertEquals(2, ((GridView) row(album, 0).findViewById(R.id.gv_photoGridView)).getAdapter().getCount());
		assertEquals("一班活动记录25", text(album, 1));
	}

	@Test
	public void studentIsRefusedDeletingTeacherDeletes() {
		PhotoDetailsActivity album = open(albums("20150001", 2), 0, 20);
		row(album, 0).findViewById(R.id.iv_del).performClick();
		// The student's delete is refused with a message and removes nothing, as the reload shows.
		assertEquals("只有教师和家长才可以编辑相册.", alert());
		album = back(20);
		assertEquals("一班活动记录25", text(album, 0));

		album = open(albums("13800000001", 4), 0, 20);
		row(album, 0).findViewById(R.id.iv_del).performClick();
		assertEquals("确定要删除相册？", alert());
		// After the teacher confirms, the row disappears from the open list right away: 19 rows,
		// starting with entry 24.
		album = loaded(19);
		assertEquals("一班活动记录24", text(album, 0));
		// Reloading confirms the deletion on the server: the first page is again 20 rows but now
		// starts at entry 24.
		album = back(20);
		assertEquals("一班活动记录24", text(album, 0));
	}

	@Test
	public void sharesToTheClassAndToAPickedStudent() {
		ListView albums = albums("13800000001", 4);
		// Row 2 of the teacher's list is a student's personal album with 2 entries.
		PhotoDetailsActivity album = open(albums, 2, 2); // 张小明's own album
		row(album, 0).findViewById(R.id.iv_share).performClick();
		// From a personal album the share dialog offers sharing to the class album.
		Button share = ShadowDialog.getLatestDialog().findViewById(R.id.but_cancel_banned);
		assertEquals("分享到班级相册", share.getText().toString());
		share.performClick();
		waitFor(() -> "分享成功".equals(toast()));
		// Sharing copies the entry: the personal album keeps its 2 entries, and the class album
		// then shows the shared one on top.
		album = back(2);
		assertEquals("小明的成长1", text(album, 1));

		album = open(albums, 0, 20); // 一年级一班
		assertEquals("小明的成长2", text(album, 0));
		assertEquals("一班活动记录25", text(album, 1));
		row(album, 0).findViewById(R.id.iv_share).performClick();
		share = ShadowDialog.getLatestDialog().findViewById(R.id.but_cancel_banned);
		// From the class album the same dialog button offers sharing to a person instead.
		assertEquals("分享到个人", share.getText().toString());
		share.performClick();
		// The intent is only peeked, so follow() can still take it; it is kept as the request
		// intent the result is delivered against.
		Intent pick = shadowOf(album).peekNextStartedActivity();
		ShardPersonageListActivity members = follow(album, ShardPersonageListActivity.class);
		ListView list = members.findViewById(R.id.lv_ListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Confirming with nobody selected is refused with a toast.
		click(members, R.id.title_right_image);
		assertEquals("请选择要分享的对象.", toast());
		boolean picked = false;
		// The member rows are scanned for the wanted name, and its select button is clicked; the
		// flag checks that such a row existed.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View member = list.getAdapter().getView(i, null, list);
			if ("李小红".equals(((TextView) member.findViewById(R.id.tv_name)).getText().toString())) {
				picked = member.findViewById(R.id.rb_select).performClick();
			}
		}
		assertTrue(picked);
		click(members, R.id.title_right_image);
		assertTrue(members.isFinishing());
		// The member screen ends with result code 10 and its result intent, which are handed back
		// to the album screen by hand.
		assertEquals(10, shadowOf(members).getResultCode());
		shadowOf(album).receiveResult(pick, 10, shadowOf(members).getResultIntent());
		waitFor(() -> "分享成功".equals(toast()));
		// 再分享一条给个人：名单仍是这个班的
		row(album, 1).findViewById(R.id.iv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.but_cancel_banned).performClick();
		// A second share to a person starts the member screen with the same classId extra as the
		// first one.
		assertEquals(pick.getStringExtra("classId"), shadowOf(album).getNextStartedActivity().getStringExtra("classId"));

		// Row 3 is the picked student's personal album: the shared entry now sits above her own
		// newest entry.
		album = open(albums, 3, 3); // 李小红's own album
		assertEquals("小明的成长2", text(album, 0));
		assertEquals("小红的成长2", text(album, 1));
	}

	@Test
	public void parentEditsTheChildsAlbumButNotTheClassAlbum() {
		// The parent account sees 2 albums: row 0 is the child's personal album, row 1 the class
		// album.
		ListView albums = albums("13900000001", 2);
		PhotoDetailsActivity album = open(albums, 1, 20); // 一年级一班
		row(album, 0).findViewById(R.id.iv_del).performClick();
		// In the class album the parent is refused both deleting and adding with the same message.
		assertEquals("只有教师才能编辑班级相册.", alert());
		click(album, R.id.title_right_image);
		assertEquals("只有教师才能编辑班级相册.", alert());
		// The refusal starts no activity.
		assertEquals(null, shadowOf(album).getNextStartedActivity());

		album = open(albums, 0, 2); // 张小明's own album
		row(album, 0).findViewById(R.id.iv_del).performClick();
		assertEquals("确定要删除相册？", alert());
		// In the child's album the parent's deletion goes through, leaving 1 entry.
		album = loaded(1);
		assertEquals("小明的成长1", text(album, 0));
		click(album, R.id.title_right_image);
		// Adding in the child's album opens the add screen.
		follow(album, AddPhotoActivity.class);
	}

	@Test
	public void tappingAPictureBrowsesTheEntrysPictures() {
		PhotoDetailsActivity album = open(albums("13800000001", 4), 0, 20);
		GridView grid = row(album, 0).findViewById(R.id.gv_photoGridView);
		// The second picture (position 1) of the top entry is tapped.
		assertTrue(grid.performItemClick(null, 1, 1));
		PhotoBrowseActivity browse = follow(album, PhotoBrowseActivity.class);
		// The browse screen gets the entry's picture paths through the static XmConfig.imageViews
		// list.
		assertEquals(Arrays.asList("upload/a201_25_1.png", "upload/a201_25_2.png"), XmConfig.imageViews);
		ViewPager pager = browse.findViewById(R.id.photo_ViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager holds all of the entry's pictures and opens at the tapped one.
		assertEquals(1, pager.getCurrentItem());
		long now = SystemClock.uptimeMillis();
		// A single touch-down on the browse screen closes it.
		browse.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 1000, 0));
		assertTrue(browse.isFinishing());
	}
}
