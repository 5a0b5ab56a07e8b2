/*
 * Links a RadioGroup to a list of Fragments that share one container. Checking the button at child
 * index i shows fragment i and hides every other fragment already in the container. The
 * constructor adds and shows fragment 0 and then registers itself as the group's listener, so
 * other fragments enter the container only when their tab is first checked. An optional listener
 * hears each switch along with its index.
 */
package com.zenvivik.xmschool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部 tab 切换：RadioGroup 的第 i 个按钮选中时显示第 i 个 Fragment，隐藏其他的
 */
public class FragmentMainTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	// 已经加入容器的 Fragment（提交的事务在下一轮消息循环才执行）
	private boolean[] added;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentMainTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// One flag per fragment, indexed like the fragment list; with an empty list nothing is
		// added or shown.
		this.added = new boolean[fragments.size()];

		// 默认显示第一页
		if (fragments.size() > 0) {
			FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
			ft.add(fragmentContentId, fragments.get(0));
			ft.show(fragments.get(0));
			ft.commit();
			added[0] = true;
		}
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Buttons are matched by position among the group's direct children. With four buttons and
		// three fragments, checking the fourth switches nothing and does not call the listener.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				if (i < fragments.size()) {
					showTab(i);
					if (onRgsExtraCheckedChangedListener != null) {
						onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
					}
				}
				break;
			}
		}
	}

	/**
	 * 显示第 idx 个 Fragment（第一次使用时加入容器），隐藏其他的
	 */
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (idx == i) {
				// isAdded is still false right after a commit, so the added flag keeps a quick
				// second click on the same tab from adding the fragment twice.
				if (!added[i] && !fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				added[i] = true;
				ft.show(fragment);
			} else if (added[i] || fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);

		void OnRgsGoLoginChanged(RadioGroup radioGroup, int checkedId);
	}
}
