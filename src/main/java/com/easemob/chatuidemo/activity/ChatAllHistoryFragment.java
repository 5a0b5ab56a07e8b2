/*
 * Lists the current chat user's conversations that have at least one message, newest last message
 * first, and leaves out the broadcast account. refresh rebuilds the list from the chat manager and
 * switches between the list and the empty text. It runs when the view is created, on every resume,
 * and when MainActivity_Chart receives a message. Tapping a row opens ChatActivity with the
 * conversation id and a chat type taken from isGroup. The static name and text helpers are shared
 * with ChatActivity and GroupMemberActivity-style lookups.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 会话页签：当前账号的所有会话，按最后一条消息时间倒序
 */
public class ChatAllHistoryFragment extends Fragment {
	private ListView listView;
	private TextView emptyView;
	private ConversationAdapter adapter;
	private final List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_history_fragment, container, false);
		view.findViewById(R.id.title_left_image).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.title_right_image).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.title_middle_text)).setText("会话");
		listView = (ListView) view.findViewById(R.id.lv_conversations);
		emptyView = (TextView) view.findViewById(R.id.tv_conversations_empty);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A row position indexes conversationList directly, which works because the
				// adapter shows that same list without filtering.
				EMConversation conversation = conversationList.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", conversation.getUserName());
				intent.putExtra("chatType", conversation.isGroup() ? ChatActivity.CHATTYPE_GROUP : ChatActivity.CHATTYPE_SINGLE);
				startActivity(intent);
			}
		});
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新加载会话列表
	 */
	public void refresh() {
		conversationList.clear();
		conversationList.addAll(loadConversations());
		// Before onCreateView has run, the views do not exist, so only the data is rebuilt. The
		// next onCreateView shows it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
			listView.setVisibility(conversationList.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	private List<EMConversation> loadConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		// With no logged-in chat user the list is empty, which shows the empty text.
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			return list;
		}
		Map<String, EMConversation> all = EMChatManager.getInstance().getAllConversations();
		if (all == null) {
			return list;
		}
		for (EMConversation conversation : all.values()) {
			// 不显示广播账号的会话（公告）
			if (conversation.getMsgCount() > 0 && conversation.getLastMessage() != null
					&& !XmConfig.adminUserId.equals(conversation.getUserName())) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts in descending time order. For example, with a at 1000 and b at 2000, tb >
				// ta returns 1, so b comes first. Comparing the long values directly avoids
				// overflow from subtracting and casting them to int.
				return ta == tb ? 0 : (tb > ta ? 1 : -1);
			}
		});
		return list;
	}

	/**
	 * 会话显示的名称：群名或联系人昵称，没有时显示账号
	 */
	static String getDisplayName(String id, boolean isGroup) {
		// A group shows its name when it is known locally and has one. Otherwise the raw id is
		// shown.
		if (isGroup) {
			EMGroup group = EMGroupManager.getInstance().getGroup(id);
			return group != null && group.getGroupName() != null ? group.getGroupName() : id;
		}
		User user = null;
		// Contact nicknames come only from the DemoHXSDKHelper map. With any other helper, or no
		// helper, or with an unknown contact or empty nickname, the id is returned.
		if (HXSDKHelper.getInstance() instanceof DemoHXSDKHelper) {
			user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getsingleUser(id);
		}
		if (user != null && user.getNick() != null && user.getNick().length() > 0) {
			return user.getNick();
		}
		return id;
	}

	static String getMessageText(EMMessage message) {
		// Only text bodies produce text. A null message or any other body type gives an empty
		// string.
		if (message != null && message.getBody() instanceof TextMessageBody) {
			String text = ((TextMessageBody) message.getBody()).getMessage();
			return text == null ? "" : text;
		}
		return "";
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public Object getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_history_item, parent, false);
			}
			EMConversation conversation = conversationList.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.tv_conversation_name);
			TextView message = (TextView) convertView.findViewById(R.id.tv_last_message);
			TextView unread = (TextView) convertView.findViewById(R.id.tv_unread_count);
			name.setText(getDisplayName(conversation.getUserName(), conversation.isGroup()));
			message.setText(getMessageText(conversation.getLastMessage()));
			// A count of zero or less hides the badge. Because rows are recycled, both branches
			// are needed to reset its visibility.
			int count = conversation.getUnreadMsgCount();
			if (count > 0) {
				unread.setText(String.valueOf(count));
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
