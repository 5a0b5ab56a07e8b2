/*
 * ListView that registers itself as its own scroll listener and calls
 * OnLoadMoreListener.onLoadMore when the last row becomes visible. loadingCount stores the row
 * count at which loading was last triggered, so repeated scroll events at that count don't fire
 * again. Either a larger row count after new data or a call to onLoadMoreComplete re-arms the
 * trigger. Callers set the listener and call onLoadMoreComplete when a page has finished.
 */
package com.zenvivik.xmschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动到最后一行时加载更多。每个行数只触发一次，数据增加后行数变化可再次触发；
 * onLoadMoreComplete 结束加载状态，同样的行数以后可再次触发。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener onLoadMoreListener;
	// 已触发加载的行数，-1 表示不在加载中
	private int loadingCount = -1;

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// super.setOnScrollListener is called so the view listens to its own scroll events.
		// Setting any other scroll listener later replaces this one and stops the load-more
		// trigger.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 加载结束
	 */
	public void onLoadMoreComplete() {
		loadingCount = -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing happens without a listener or with an empty adapter.
		if (onLoadMoreListener == null || totalItemCount <= 0) {
			return;
		}
		// 最后一行已显示
		if (firstVisibleItem + visibleItemCount >= totalItemCount && loadingCount != totalItemCount) {
			loadingCount = totalItemCount;
			onLoadMoreListener.onLoadMore();
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
