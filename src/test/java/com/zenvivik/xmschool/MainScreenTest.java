/*
 * Exercises the main screen after login: switching between its four tab fragments, the notices
 * tab's banner and paged list, and the unread-notice dot fed by chat messages. The helpers row()
 * and tap() let the tests read adapter rows and press tabs without real layout or input. Several
 * steps wait for asynchronous server replies. The ordering test deliberately leaves one request
 * unanswered while it starts another, to check that each reply reaches only the list that asked
 * for it.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.MessageCenterActivity;
import com.zenvivik.xmschool.activity.NoticeDetails1Activity;
import com.zenvivik.xmschool.activity.NoticeDetailsActivity;
import com.zenvivik.xmschool.bean.NoticeBean;
import com.zenvivik.xmschool.db.NoticeHelper;
import com.zenvivik.xmschool.fragment.CommunicationFragment;
import com.zenvivik.xmschool.fragment.MyInfoFragment;
import com.zenvivik.xmschool.fragment.PhotoFragment;

import org.junit.Test;

/** The main screen's tabs, the notices and the message center. */
public class MainScreenTest extends AppTest {

	/** Text of view {@code id} in row {@code pos} of the list, as the adapter draws it. */
	private static String row(ListView list, int pos, int id) {
		// Asks the adapter for a fresh row view with no recycled view, so the text reflects the
		// adapter's current data even for rows that are off screen.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/** Taps a view that may have no click listener (a radio tab checks itself). */
	private static void tap(View view) {
		view.performClick();
		// Drains the main looper so the fragment transaction started by the tab's checked change
		// has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fourTabsSwitchFragments() {
		MainActivity_Chart main = login("13800000001", "123456");
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg1);
		assertEquals(4, tabs.getChildCount());
		Class<?>[] expected = { ChatAllHistoryFragment.class, CommunicationFragment.class, PhotoFragment.class,
				MyInfoFragment.class };
		// Visits tabs 1, 2 and 3 and then returns to 0, so showing the first tab again after it
		// was hidden is covered too.
		int[] order = { 1, 2, 3, 0 };
		for (int i : order) {
			tap(tabs.getChildAt(i));
			for (int j = 0; j < 4; j++) {
				// main.fragments holds the four tab fragments in tab order, and the inner loop
				// requires that exactly the fragment at index i is visible.
				Fragment f = main.fragments.get(j);
				assertEquals(expected[j], f.getClass());
				assertEquals("tab " + i + " fragment " + j, i == j, f.isVisible());
			}
		}
	}

	@Test
	public void noticesBannerListsLoadMoreAndDetails() {
		MainActivity_Chart main = login("20150001", "123456");
		tap(main.findViewById(R.id.tab_rb_c3));
		// Index 1 is the notices fragment that tab_rb_c3 brings up.
		View tab = main.fragments.get(1).getView();
		ViewPager banner = (ViewPager) tab.findViewById(R.id.newsViewPager);
		LinearLayout dots = (LinearLayout) tab.findViewById(R.id.fun_vp_selected_index);
		ListView list = (ListView) tab.findViewById(R.id.lv_content);
		// The banner and the list are filled by separate replies, so the test waits for both.
		waitFor(() -> banner.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(4, banner.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertEquals("校园通知第45期", row(list, 0, R.id.tv_message_title));
		// the list grows to its full height in the scroll view, so its end is reached and more pages load
		waitFor(() -> list.getAdapter().getCount() == 45);
		// Rows 19 and 20 are checked together to show that consecutive loads join with no gap or
		// repeat: 45 − 19 = 26 and 45 − 20 = 25.
		assertEquals("校园通知第26期", row(list, 19, R.id.tv_message_title));
		assertEquals("校园通知第25期", row(list, 20, R.id.tv_message_title));
		assertEquals("校园通知第1期", row(list, 44, R.id.tv_message_title));

		main.findViewById(R.id.ll_hot).performClick();
		assertEquals(0, list.getAdapter().getCount()); // 最热的还没到：不留最新的行可点
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("校园通知第27期", row(list, 0, R.id.tv_message_title));
		assertEquals("校园通知第8期", row(list, 1, R.id.tv_message_title));
		// Opening the first row of the hot list; the detail screen then fetches the notice itself,
		// hence the wait on its title.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		NoticeDetailsActivity details = follow(main, NoticeDetailsActivity.class);
		TextView title = (TextView) details.findViewById(R.id.tv_message_title);
		waitFor(() -> "校园通知第27期".equals(title.getText().toString()));
		assertEquals("2015-09-27 08:00:00", ((TextView) details.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("454", ((TextView) details.findViewById(R.id.tv_read_num)).getText().toString());
		WebView content = (WebView) details.findViewById(R.id.wv_content);
		// The body reaches the WebView through loadDataWithBaseURL, which the shadow records.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("第27期通知"));
	}

	@Test
	public void eachReplyGoesToTheTabThatAskedForIt() {
		MainActivity_Chart main = login("20150001", "123456");
		main.findViewById(R.id.tab_rb_c3).performClick();
		// Runs only the fragment transaction and not the looper, so the first newest-page reply is
		// still pending when hot is chosen.
		main.getSupportFragmentManager().executePendingTransactions();
		View tab = main.fragments.get(1).getView();
		ListView list = (ListView) tab.findViewById(R.id.lv_content);
		tab.findViewById(R.id.ll_hot).performClick(); // 最新的第一页还在路上
		// Both requests are now in flight; ending in hot order shows that the late newest reply
		// was not applied to the hot list.
		waitFor(() -> list.getAdapter().getCount() == 45);
		assertEquals("校园通知第27期", row(list, 0, R.id.tv_message_title));
		assertEquals("校园通知第8期", row(list, 1, R.id.tv_message_title));
		// Switching back must rebuild the full newest-first list: row 0 is the 45th notice and row
		// 44 the 1st.
		click(main, R.id.ll_newest);
		waitFor(() -> list.getAdapter().getCount() == 45);
		assertEquals("校园通知第45期", row(list, 0, R.id.tv_message_title));
		assertEquals("校园通知第1期", row(list, 44, R.id.tv_message_title));
	}

	@Test
	public void broadcastMessageLightsDotAndOpensInMessageCenter() {
		MainActivity_Chart main = login("13900000001", "123456");
		assertEquals(View.GONE, main.findViewById(R.id.unread_notice_dot).getVisibility());
		// 学校的广播账号在登录期间发来公告
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setReceipt("13900000001");
		message.setAttribute("title", "秋季运动会通知");
		message.setAttribute("thumbnail", "upload/banner1.png");
		message.addBody(new TextMessageBody("<p>下周五举行秋季运动会</p>"));
		// Delivers the message as if sent by XmConfig.adminUserId, the sender the dot reacts to.
		EMChatManager.getInstance().deliver(message, XmConfig.adminUserId);
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_notice_dot).getVisibility());
		tap(main.findViewById(R.id.tab_rb_c3));
		main.fragments.get(1).getView().findViewById(R.id.title_left_message).performClick();
		// The dot is cleared by opening the message center, before the new activity is even
		// followed.
		assertEquals(View.GONE, main.findViewById(R.id.unread_notice_dot).getVisibility());
		MessageCenterActivity center = follow(main, MessageCenterActivity.class);
		ListView list = (ListView) center.findViewById(R.id.lv_messageList);
		int pos = 0;
		// The message is searched for by title because the center may also list other messages.
		while (!"秋季运动会通知".equals(row(list, pos, R.id.tv_msg_title))) {
			pos++;
		}
		assertEquals("未读", row(list, pos, R.id.tv_msg_state));
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals("已读", row(list, pos, R.id.tv_msg_state));
		NoticeBean probe = new NoticeBean();
		probe.setTitle("秋季运动会通知");
		// Reading persists to the notice store: looking the notice up by title must give isRead
		// "1".
		assertEquals("1", new NoticeHelper(center).findNoticeByTitleOrContent(probe).getIsRead());
		NoticeDetails1Activity details = follow(center, NoticeDetails1Activity.class);
		assertEquals("秋季运动会通知", ((TextView) details.findViewById(R.id.tv_message_title)).getText().toString());
	}
}
