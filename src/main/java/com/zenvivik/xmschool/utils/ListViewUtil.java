/*
 * Sizes a ListView to the sum of its rows so that a surrounding scroll container shows every row.
 * It measures each adapter row at the list's content width with no height limit. It then adds the
 * dividers, the vertical padding and an optional extra, and writes the total into the list's
 * layout params. Call it again whenever the adapter's data changes, because the height is fixed at
 * the moment of the call.
 */
package com.zenvivik.xmschool.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView 中的 ListView 按所有行的高度设置自身高度，使每行都显示出来
 */
public class ListViewUtil {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView, 0);
	}

	/**
	 * @param extra 额外增加的高度（px）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extra) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 还没有宽度时按屏幕宽度测量
		int width = listView.getWidth();
		// A list that has not been laid out yet reports width 0, and the screen width is used
		// instead.
		if (width <= 0) {
			width = listView.getResources().getDisplayMetrics().widthPixels;
		}
		// The padding is removed so rows are measured at the width they really get; the result is
		// clamped so it never goes negative.
		width = Math.max(0, width - listView.getPaddingLeft() - listView.getPaddingRight());
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		// UNSPECIFIED lets each row report its full natural height.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// A fresh row view is inflated for every position, with no recycling, so this costs
			// one inflation per row.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthSpec, heightSpec);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For 3 rows of 100 px, a 2 px divider, no padding and no
		// extra, the height is 300 + 2 × 2 = 304. An empty adapter gives just padding plus extra.
		int height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom() + extra;
		// A list with no layout params yet gets new ones with MATCH_PARENT width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
