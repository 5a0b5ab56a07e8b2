/*
 * GridView that measures its height with an effectively unlimited AT_MOST limit, so it grows to
 * show every row instead of scrolling inside a list or scroll container.
 */
package com.zenvivik.xmschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的 GridView，用于列表或 ScrollView 中
 */
public class SubGridView extends GridView {

	public SubGridView(Context context) {
		super(context);
	}

	public SubGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with this very large size lets the grid report the full height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
