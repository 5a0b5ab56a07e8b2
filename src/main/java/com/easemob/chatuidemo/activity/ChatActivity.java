/*
 * Shows one text-only conversation, either one-to-one or a group, chosen by the "userId" and
 * "chatType" extras. Every change goes through refresh, which fetches the whole conversation
 * again, marks it read and refills the message list that the adapter renders. While the screen is
 * resumed, a listener refreshes it on the UI thread whenever an incoming message belongs to this
 * conversation. Sending refreshes at once, so the outgoing message appears without waiting for the
 * server.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.activity.ActivitesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面（只有文字消息），单聊或群聊
 */
public class ChatActivity extends BaseActivity_Chart implements View.OnClickListener {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private ListView listView;
	private EditText editText;
	private Button sendButton;
	private TextView titleRight;
	private MessageAdapter adapter;

	/** 对方账号或群 id */
	private String toChatUsername;
	private int chatType;
	private EMConversation conversation;
	/**
	 * refresh clears and refills this list in place, so MessageAdapter always holds the same list
	 * reference.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	private final EMEventListener messageListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// Listener callbacks may arrive off the main thread, so the filtering happens here and
			// only the view update is posted to the UI thread.
			EMMessage message = event == null ? null : event.getData();
			if (message != null && isForThisConversation(message)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		toChatUsername = getIntent().getStringExtra("userId");
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);

		listView = (ListView) findViewById(R.id.lv_messages);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		sendButton = (Button) findViewById(R.id.btn_send);
		titleRight = (TextView) findViewById(R.id.title_right_image);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		sendButton.setOnClickListener(this);

		((TextView) findViewById(R.id.title_middle_text)).setText(
				ChatAllHistoryFragment.getDisplayName(toChatUsername, chatType == CHATTYPE_GROUP));
		// The members button exists only for groups. For single chats it is made invisible rather
		// than gone, so its space in the title bar is kept.
		if (chatType == CHATTYPE_GROUP) {
			titleRight.setText("成员");
			titleRight.setVisibility(View.VISIBLE);
			titleRight.setOnClickListener(this);
		} else {
			titleRight.setVisibility(View.INVISIBLE);
		}

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is active only between onResume and onPause. Messages that arrive while
		// paused are picked up by the refresh that follows.
		EMChatManager.getInstance().registerEventListener(messageListener);
		refresh();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(messageListener);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_image:
			toGroupMembers();
			break;
		case R.id.btn_send:
			sendText(editText.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 打开群成员
	 */
	private void toGroupMembers() {
		EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
		String currentUser = EMChatManager.getInstance().getCurrentUser();
		// Ownership is decided by comparing the group's owner with the current chat user, and a
		// group that is not known locally counts as not owned.
		boolean isOwner = group != null && group.getOwner() != null && group.getOwner().equals(currentUser);
		ActivitesManager.toGroupMember(this, toChatUsername, currentUser, isOwner);
	}

	/**
	 * 发送文字消息
	 */
	private void sendText(String content) {
		// Text that is empty or only whitespace is not sent. Otherwise the untrimmed text is sent
		// exactly as typed.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The error toast is posted to the UI thread because the send callback may run on
				// another thread. Success needs no action, since refresh runs right after the
				// send.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		editText.setText("");
		refresh();
	}

	/**
	 * 重新读取会话消息并标为已读
	 */
	private void refresh() {
		// CHATTYPE_GROUP maps to a GroupChat conversation, and any other chatType maps to Chat.
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				chatType == CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
						: EMConversation.EMConversationType.Chat);
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			// Scrolls to the newest message. An empty list has no last index, so the scroll is
			// skipped.
			listView.setSelection(messages.size() - 1);
		}
	}

	private boolean isForThisConversation(EMMessage message) {
		if (toChatUsername == null) {
			return false;
		}
		if (chatType == CHATTYPE_GROUP) {
			// A group message matches when its recipient is this group. A single-chat message
			// matches when this id is either the sender or the recipient, which covers incoming
			// messages and this device's own sent ones.
			return message.getChatType() == EMMessage.ChatType.GroupChat && toChatUsername.equals(message.getTo());
		}
		return message.getChatType() == EMMessage.ChatType.Chat
				&& (toChatUsername.equals(message.getFrom()) || toChatUsername.equals(message.getTo()));
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item, parent, false);
			}
			EMMessage message = messages.get(position);
			LinearLayout row = (LinearLayout) convertView.findViewById(R.id.ll_message_row);
			TextView from = (TextView) convertView.findViewById(R.id.tv_msg_from);
			TextView content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			String sender = message.getFrom();
			boolean isMine = sender != null && sender.equals(EMChatManager.getInstance().getCurrentUser());
			// There are three layouts. A message with no sender is a centred grey notice, the
			// current user's messages sit on the right in blue, and everyone else sits on the left
			// in white with a display name.
			if (sender == null) {
				// 本地加入的通知（如禁言），没有发送人
				from.setVisibility(View.GONE);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				content.setBackgroundResource(R.color.home_gray_1);
			} else if (isMine) {
				from.setVisibility(View.VISIBLE);
				from.setText("我");
				row.setGravity(Gravity.RIGHT);
				content.setBackgroundResource(R.color.light_blue);
				content.setTextColor(getResources().getColor(R.color.white));
			} else {
				from.setVisibility(View.VISIBLE);
				from.setText(ChatAllHistoryFragment.getDisplayName(sender, false));
				row.setGravity(Gravity.LEFT);
				content.setBackgroundResource(R.color.white);
			}
			// A recycled row may still carry the white text of an own message, so every other row
			// resets the text to black.
			if (!isMine) {
				content.setTextColor(getResources().getColor(R.color.black));
			}
			content.setText(ChatAllHistoryFragment.getMessageText(message));
			return convertView;
		}
	}
}
