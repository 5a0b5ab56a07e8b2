/*
 * lazyLoad can run many times: on every resume while the fragment is not hidden, and on every
 * change from hidden to shown. With FragmentMainTabAdapter's hide and show switching, each return
 * to a tab calls it again, so a subclass that wants a single load must guard it itself.
 */
package com.zenvivik.xmschool.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载 Fragment：对用户可见时（onResume 且未隐藏，或由隐藏变为显示）调用 lazyLoad
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			lazyLoad();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			lazyLoad();
		}
	}

	/**
	 * 可见时加载数据
	 */
	protected abstract void lazyLoad();
}
