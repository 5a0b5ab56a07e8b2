/*
 * Custom view that paints a filled circle in the unread-red colour. Without a size from layout it
 * measures itself to 8dp square. The paint is set up once in the constructors, and onDraw fits the
 * largest circle into whatever size the view ends up with.
 */
package com.zenvivik.xmschool.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvivik.xiangmingschool.R;

/**
 * 红色小圆点（未读提示）
 */
public class DotView extends View {

	// 没有指定大小时的直径（dp）
	private static final int DEFAULT_SIZE_DP = 8;
	/**
	 * Anti-aliasing keeps the edge of a small circle smooth.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context) {
		super(context);
		init();
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.FILL);
		// The colour is resolved from resources at construction, so changing R.color.unread_red
		// changes every dot.
		paint.setColor(getResources().getColor(R.color.unread_red));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Converts the 8dp default to rounded pixels. At density 2 this is 8 × 2 + 0.5 = 16.5, so
		// 16 px.
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		// resolveSize keeps the default when the parent allows it, takes an EXACTLY size as given
		// and shrinks to an AT_MOST limit.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The smaller side decides the radius, so a 20×10 view draws a circle of radius 5 at its
		// centre.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
