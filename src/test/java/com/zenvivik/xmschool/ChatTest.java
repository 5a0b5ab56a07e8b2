/*
 * Covers chat between accounts logged in one after another on the same device. Each login goes
 * through AppTest.login, and logout() uses the settings screen, so every account sees what the
 * previous one left on the server and in the chat client. Lists are read through fresh adapter
 * rows with cell and rowOf. Profiles are opened directly by intent and awaited until the account
 * id shows, and incoming messages are injected through the chat manager. The tests also check
 * friend adding rules, group muting rights, and how a sender's details are fetched into the
 * contact stores.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.ChartPersonalInfoActivity;
import com.zenvivik.xmschool.activity.GroupMemberActivity;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.activity.SettingActivity;
import com.zenvivik.xmschool.activity.SettingBannedActivity;
import com.zenvivik.xmschool.db.ChartUserTableHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Conversations and chat, contact profile, group members and mute, friends' details. */
public class ChatTest extends AppTest {
	/**
	 * Teacher account, used as the main user in most tests.
	 */
	private static final String TEACHER = "13800000001";

	/** Text of view {@code id} in row {@code pos} of the list. */
	private static String cell(ListView list, int pos, int id) {
		// Builds a fresh row view from the adapter, so it reads the current data rather than
		// on-screen rows.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static int rowOf(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(cell(list, i, id))) {
				return i;
			}
		}
		// A missing row fails the test naming the text searched for.
		throw new AssertionError("no row " + text);
	}

	private static void tap(ListView list, int pos) {
		// The real row view is passed, and the looper is idled so the click's follow-up work has
		// run.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the conversation whose row shows {@code name} in the conversations tab. */
	private static ChatActivity openConversation(MainActivity_Chart main, String name) {
		ListView list = main.findViewById(R.id.lv_conversations);
		tap(list, rowOf(list, R.id.tv_conversation_name, name));
		return follow(main, ChatActivity.class);
	}

	private static String lastMessage(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.lv_messages);
		// The newest message is the last adapter row.
		return cell(list, list.getAdapter().getCount() - 1, R.id.tv_msg_content);
	}

	private static void send(ChatActivity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		click(chat, R.id.btn_send);
		// The sent text must show as the last message right after the click, before anything else
		// is awaited.
		assertEquals(text, lastMessage(chat));
	}

	private static void logout() {
		SettingActivity settings = start(SettingActivity.class, null);
		click(settings, R.id.tv_setting_logout);
		// Logging out from settings ends on the login screen, which is followed so the next login
		// starts from there.
		follow(settings, LoginActivity.class);
	}

	private static ChartPersonalInfoActivity profile(String account) {
		ChartPersonalInfoActivity info = start(ChartPersonalInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChartPersonalInfoActivity.class).putExtra("userId", account));
		TextView id = info.findViewById(R.id.tv_user_id);
		// The profile is loaded once its id field shows the account, which is filled from the
		// server's reply.
		waitFor(() -> account.equals(id.getText().toString()));
		return info;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesGoBetweenAccountsThroughConversations() {
		// nanoTime makes both texts unique, so rowOf finds this test's messages and no older ones
		// kept by the chat client.
		String hello = "你好 " + System.nanoTime();
		String reply = "收到 " + System.nanoTime();
		MainActivity_Chart main = login(TEACHER, "123456");
		ChatActivity group = openConversation(main, "一年级一班群");
		ListView groupList = group.findViewById(R.id.lv_messages);
		// The class group's first message is its welcome text.
		assertEquals("欢迎加入班级群", cell(groupList, 0, R.id.tv_msg_content));

		// The teacher reaches the student through the student's profile and its send-message
		// button.
		ChartPersonalInfoActivity info = profile("20150001");
		click(info, R.id.but_send_message);
		send(follow(info, ChatActivity.class), hello);
		logout();

		main = login("20150001", "123456");
		ListView list = main.findViewById(R.id.lv_conversations);
		// The conversation is found by its last message, and its name must be the teacher's
		// account.
		int row = rowOf(list, R.id.tv_last_message, hello);
		assertEquals(TEACHER, cell(list, row, R.id.tv_conversation_name));
		tap(list, row);
		ChatActivity chat = follow(main, ChatActivity.class);
		assertEquals(hello, lastMessage(chat));
		send(chat, reply);
		logout();

		main = login(TEACHER, "123456");
		list = main.findViewById(R.id.lv_conversations);
		// After the reply, the teacher's conversation with the student has the reply as its last
		// message.
		assertEquals("20150001", cell(list, rowOf(list, R.id.tv_last_message, reply), R.id.tv_conversation_name));
	}

	@Test
	public void profileAddsFriendsButNotSelfOrFriends() throws Exception {
		login(TEACHER, "123456");
		// 学校没有记录的账号：资料为空，页面照常
		ChartPersonalInfoActivity unknown = start(ChartPersonalInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChartPersonalInfoActivity.class).putExtra("userId", "13700000099"));
		// For an account the school has no record of, no field ever changes to wait on, so the
		// test lets one second pass and then checks that the id stays empty.
		long answered = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > answered);
		assertEquals("", text(unknown, R.id.tv_user_id));
		ChartPersonalInfoActivity info = profile("20150002");
		// A known account's profile shows the student's name and the identity 学生.
		assertEquals("李小红", text(info, R.id.tv_user_name));
		assertEquals("学生", text(info, R.id.tv_user_identity));
		click(info, R.id.but_add_firend);
		String sent = info.getString(R.string.send_successful);
		// Adding sends a request; the success toast comes only after the reply.
		waitFor(() -> sent.equals(toast()));
		// The contact manager then lists the added account.
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains("20150002"));

		info = profile(TEACHER);
		click(info, R.id.but_add_firend);
		// Adding oneself opens the alert activity with the not-add-myself text instead of sending
		// anything.
		assertEquals(info.getString(R.string.not_add_myself), text(follow(info, AlertDialog.class), R.id.tv_alert_msg));

		// 再次打开应用：登录页自己登录并取回好友，好友的添加按钮不可点
		LoginActivity again = start(LoginActivity.class, null);
		// With a saved user, the login screen finishes by itself and starts the main screen.
		waitFor(() -> again.isFinishing());
		follow(again, MainActivity_Chart.class);
		// The parent account is already a friend of the teacher.
		info = profile("13900000001");
		assertFalse(info.findViewById(R.id.but_add_firend).isClickable());
		// 按钮变灰后，其后的检查也拒绝添加
		assertTrue(info.findViewById(R.id.but_add_firend).performClick());
		assertEquals(info.getString(R.string.This_user_is_already_your_friend),
				text(follow(info, AlertDialog.class), R.id.tv_alert_msg));
	}

	@Test
	public void ownerMutesMemberOthersCannot() {
		MainActivity_Chart main = login(TEACHER, "123456");
		ChatActivity chat = openConversation(main, "一年级一班群");
		click(chat, R.id.title_right_image);
		GroupMemberActivity members = follow(chat, GroupMemberActivity.class);
		ListView list = members.findViewById(R.id.lv_group_members);
		// The class group has 3 members.
		assertEquals(3, list.getAdapter().getCount());
		tap(list, rowOf(list, R.id.tv_member_account, "20150001"));
		SettingBannedActivity banned = follow(members, SettingBannedActivity.class);
		// One hour is chosen first as the mute length.
		click(banned, R.id.ll_one_hour);
		click(banned, R.id.ll_user_defined); // 打开自定义时长又取消：仍按选中的1小时
		// The custom-length dialog is cancelled through its own cancel view.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cencel).performClick());
		click(banned, R.id.btn_Ok);
		// The mute screen closes once the server has answered.
		waitFor(() -> banned.isFinishing());
		ListView conversations = main.findViewById(R.id.lv_conversations);
		int row = rowOf(conversations, R.id.tv_conversation_name, "一年级一班群");
		// The mute notice becomes the group conversation's last message on the main screen.
		assertEquals("20150001被禁言1小时", cell(conversations, row, R.id.tv_last_message));
		logout();

		// The parent account sees the same notice in the group but is not the group owner.
		main = login("13900000001", "123456");
		chat = openConversation(main, "一年级一班群");
		assertEquals("20150001被禁言1小时", lastMessage(chat));
		click(chat, R.id.title_right_image);
		members = follow(chat, GroupMemberActivity.class);
		list = members.findViewById(R.id.lv_group_members);
		tap(list, rowOf(list, R.id.tv_member_account, "20150001"));
		// A non-owner tapping a member gets a toast, and the mute screen never opens.
		assertEquals("只有群主可以禁言", toast());
		assertTrue(shadowOf(members).getNextStartedActivity() == null);
	}

	@Test
	public void friendsDetailsAreFetchedAndStoredOnce() {
		login(TEACHER, "123456");
		Context context = RuntimeEnvironment.getApplication();
		// Opening a chat with the second student from her profile leaves that chat screen in the
		// foreground.
		ChartPersonalInfoActivity info = profile("20150002");
		click(info, R.id.but_send_message);
		ChatActivity chat = follow(info, ChatActivity.class);
		// 陌生人在她的手机上发来消息：打开的聊天页显示它，主界面取回对方资料并存入联系人
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("老师好"));
		message.setReceipt(TEACHER);
		EMChatManager.getInstance().deliver(message, "20150002");
		// The open chat screen shows it at once.
		assertEquals("老师好", lastMessage(chat));
		// Separately, the sender's details are fetched and stored among the contacts, with the
		// name from the school server.
		waitFor(() -> new UserDao(context).getContactList().containsKey("20150002"));
		assertEquals("李小红", new UserDao(context).getContactList().get("20150002").getNick());

		// 已存的旧资料被更新，不多存一行
		ChartUserTableHelper store = new ChartUserTableHelper(context);
		// A row with an old nickname is saved first to test updating an existing contact.
		User stale = new User();
		stale.setS_no("20150001");
		stale.setNick("旧名字");
		assertTrue(store.saveUserBean(stale));
		// The row count before the fetch is kept to prove the fetch adds no row.
		int rows = store.findAllUserBean().size();
		SchoolApplication.getInstance().saveHttpUserInfo("20150001");
		// The stored nickname changes to the server's value once the fetch lands.
		waitFor(() -> "张小明".equals(store.findUserBeanByName("20150001").getNick()));
		// Same number of rows: the existing row was updated in place.
		assertEquals(rows, store.findAllUserBean().size());
		// The fetch also stores the account's type, here "1".
		assertEquals("1", store.findUserBeanByName("20150001").getType());
		Map<String, User> contacts = new UserDao(context).getContactList();
		// The contact list read through UserDao sees the updated nickname too.
		assertEquals("张小明", contacts.get("20150001").getNick());
	}
}
