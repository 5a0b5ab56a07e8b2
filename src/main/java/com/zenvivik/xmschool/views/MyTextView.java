/*
 * TextView that predicts how tall a given text would be in this view. It lays the text out with a
 * StaticLayout using the view's own paint, line spacing and font padding.
 */
package com.zenvivik.xmschool.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可计算文字显示高度的 TextView
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 文字按本控件的宽度排版后所占的高度（px），控件还没有宽度时按屏幕宽度计算
	 */
	public float getMaxLineHeight(String text) {
		// Null is measured as empty text, which still gives the height of one line.
		if (text == null) {
			text = "";
		}
		int width = getWidth();
		if (width <= 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// Layout width is the content width inside the horizontal padding.
		width = width - getPaddingLeft() - getPaddingRight();
		// When padding leaves no room, the width is kept at 1 px, so the text wraps about one
		// character per line instead of failing.
		if (width <= 0) {
			width = 1;
		}
		// Using the view's paint and spacing makes the computed height match what the TextView
		// itself would lay out at that width.
		StaticLayout layout = new StaticLayout(text, getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
				getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight();
	}
}
