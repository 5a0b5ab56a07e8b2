/*
 * Adds chat event handling to the main tab screen. While resumed, it listens to the chat manager,
 * moves each new message onto the UI thread, and sends it either to notice handling or to the
 * notification and conversation list. checkNotice copies the broadcast account's messages into the
 * notice store. It also runs on every resume, so messages received while paused are picked up.
 * When the stored notice count rises, it sets XmConfig.isShowAffiche and shows the notice dot, and
 * onCreate restores the dot from that flag.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.activity.MainActivity;
import com.zenvivik.xmschool.bean.NoticeBean;
import com.zenvivik.xmschool.db.imp.NoticeHelperImp;
import com.zenvivik.xmschool.fragment.CommunicationFragment;

import java.util.List;

/**
 * 主界面：在 MainActivity 的四个页签之上处理新消息和公告提示
 */
public class MainActivity_Chart extends MainActivity implements EMEventListener {

	/** 公告页签上的未读标记 */
	private View unreadNoticeDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unreadNoticeDot = findViewById(R.id.unread_notice_dot);
		if (XmConfig.isShowAffiche && unreadNoticeDot != null) {
			unreadNoticeDot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause before the superclass call, so a paused
		// screen handles no chat events.
		EMChatManager.getInstance().registerEventListener(this);
		// 退出登录期间收到的公告
		checkNotice();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	/**
	 * 隐藏公告页签的未读标记
	 */
	public void hideUnreadLabel2() {
		if (unreadNoticeDot != null) {
			unreadNoticeDot.setVisibility(View.GONE);
		}
	}

	/**
	 * 新消息监听，可能在任意线程回调
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		final EMMessage message = event == null ? null : event.getData();
		if (message == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onNewMessage(message);
			}
		});
	}

	private void onNewMessage(EMMessage message) {
		String from = message.getFrom();
		if (XmConfig.adminUserId.equals(from)) {
			checkNotice();
			return;
		}
		String current = EMChatManager.getInstance().getCurrentUser();
		// No notification is shown for messages sent by the current user or messages without a
		// sender.
		if (from != null && !from.equals(current)) {
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}
		refreshConversations();
		// 陌生人发来的消息：加载对方资料
		if (from != null && !from.equals(current)
				&& !((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(from)) {
			SchoolApplication.getInstance().saveHttpUserInfo(from);
		}
	}

	private void refreshConversations() {
		// Tab 0 is refreshed only when it holds the conversation fragment.
		if (fragments.size() > 0 && fragments.get(0) instanceof ChatAllHistoryFragment) {
			((ChatAllHistoryFragment) fragments.get(0)).refresh();
		}
	}

	/**
	 * 把广播账号的消息存为公告，有新公告时显示未读标记
	 */
	private void checkNotice() {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(XmConfig.adminUserId);
		List<EMMessage> messages = conversation.getAllMessages();
		if (messages == null || messages.isEmpty()) {
			return;
		}
		NoticeHelperImp noticeHelper = new NoticeHelperImp(this);
		// New notices are detected by the stored count rising across the save. For example, 5
		// before and 7 after shows the dot, while an unchanged count leaves the flag and dot as
		// they were.
		int before = countNotices(noticeHelper.findAllNoticeBean());
		noticeHelper.saveAllNoticeToData(messages);
		int after = countNotices(noticeHelper.findAllNoticeBean());
		if (after > before) {
			XmConfig.isShowAffiche = true;
			if (unreadNoticeDot != null) {
				unreadNoticeDot.setVisibility(View.VISIBLE);
			}
			if (fragments.size() > 1 && fragments.get(1) instanceof CommunicationFragment) {
				Fragment fragment = fragments.get(1);
				if (fragment.getView() != null) {
					((CommunicationFragment) fragment).haveNotice();
				}
			}
		}
	}

	private int countNotices(List<NoticeBean> notices) {
		return notices == null ? 0 : notices.size();
	}
}
