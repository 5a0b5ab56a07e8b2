/*
 * LinearLayout subclass with only the two standard constructors, so it can be created in code or
 * inflated from XML.
 */
package com.zenvivik.xmschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 加载中提示，布局 loading_item 的根视图
 */
public class LoadingItem extends LinearLayout {

	public LoadingItem(Context context) {
		super(context);
	}

	public LoadingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
