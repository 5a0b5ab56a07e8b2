/*
 * Pages a fixed list of prebuilt ImageViews in a ViewPager. Each page object is the ImageView
 * itself, which is why isViewFromObject compares identity. A null list gives no pages.
 */
package com.zenvivik.xmschool.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播，每页一个 ImageView
 */
public class RollImageAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	public RollImageAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews == null ? 0 : imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);
		// 已在别的父控件中时先移除
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		// addView throws if the view still has a parent, hence the removal above, since the same
		// instance returns each time its position is recreated.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
