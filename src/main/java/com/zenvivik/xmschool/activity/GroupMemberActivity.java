/*
 * Shows the members of the group named by the "groupId" extra, each with a display name, the raw
 * account and an owner marker. The member list and owner come from the locally known group, and an
 * unknown group leaves the list empty. Tapping a member opens the ban screen through
 * ActivitesManager.toBanned. That happens only when the "isOwner" extra was true and the member is
 * not the current account from the "username" extra.
 */
package com.zenvivik.xmschool.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.zenvivik.xiangmingschool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表，群主点成员可设置禁言
 */
public class GroupMemberActivity extends BaseActivity {
	private ListView lv_group_members;
	private String groupId;
	/** 当前用户账号 */
	private String username;
	private boolean isOwner;
	private String owner;
	private List<String> members = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_view);
		// Without extras, groupId stays null, the group lookup is skipped and isOwner stays false.
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getString("groupId");
			username = getIntent().getExtras().getString("username");
			isOwner = getIntent().getExtras().getBoolean("isOwner", false);
		}
		initView();
	}

	private void initView() {
		initTitleView();
		setTitleContent(R.drawable.back_1, "群成员", 0);
		title_left_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		EMGroup group = groupId == null ? null : EMGroupManager.getInstance().getGroup(groupId);
		if (group != null) {
			owner = group.getOwner();
			// The adapter reads this field on every call, so it shows the list returned here.
			members = group.getMembers();
		}
		lv_group_members = (ListView) findViewById(R.id.lv_group_members);
		lv_group_members.setAdapter(new MemberAdapter());
		lv_group_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String member = members.get(position);
				// Non-owners are turned away first, then an owner tapping their own account. Only
				// other members reach the ban screen.
				if (!isOwner) {
					Toast.makeText(GroupMemberActivity.this, "只有群主可以禁言", Toast.LENGTH_SHORT).show();
				} else if (member.equals(username)) {
					Toast.makeText(GroupMemberActivity.this, "不能对自己禁言", Toast.LENGTH_SHORT).show();
				} else {
					ActivitesManager.toBanned(GroupMemberActivity.this, groupId, member);
				}
			}
		});
	}

	/**
	 * 成员昵称，不在联系人中时显示账号
	 */
	private String getMemberName(String account) {
		// Names come from the cached contact map. A member without a contact entry or with an
		// empty nickname is shown by account.
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getsingleUser(account);
		if (user != null && user.getNick() != null && user.getNick().length() > 0) {
			return user.getNick();
		}
		return account;
	}

	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupMemberActivity.this).inflate(R.layout.group_member_item, parent, false);
			}
			String account = members.get(position);
			((TextView) convertView.findViewById(R.id.tv_member_name)).setText(getMemberName(account));
			((TextView) convertView.findViewById(R.id.tv_member_account)).setText(account);
			// The owner marker is set or cleared on every bind because rows are recycled. With no
			// known owner it stays hidden.
			convertView.findViewById(R.id.tv_member_owner).setVisibility(
					account.equals(owner) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
