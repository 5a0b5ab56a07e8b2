/*
 * Shows the images whose relative paths are held in XmConfig.imageViews in a swipeable pager. The
 * pager spans the window width, and the screen opens at the index given by the "currentSelect"
 * extra. Any touch that reaches the activity closes it.
 */
package com.zenvivik.xmschool.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.adapter.RollImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowseActivity extends BaseActivity{

	private ViewPager photo_ViewPager;
	private RollImageAdapter imageAdapter;
	private List<ImageView> imageList;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.photo_browse);
		initView();
	}
	private void initView() {
		photo_ViewPager = (ViewPager) findViewById(R.id.photo_ViewPager);
		// The pager is as wide as the window and two thirds as tall. For example, a width of 1080
		// gives a height of 720.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(photo_ViewPager.getLayoutParams());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		margin.setMargins(0, 0, 0, 0);
		layoutParams.width = (int) XmConfig.winWidth;
		layoutParams.height = (int) (XmConfig.winWidth * 2.0F/3.0F);
		photo_ViewPager.setLayoutParams(layoutParams);
		imageList = new ArrayList<ImageView>();
		// Each path gets an ImageView, but only non-empty paths become pages, so page indices skip
		// blanks. For example, paths "a", "" and "b" give two pages, and page 1 shows "b".
		for(int i = 0;i<XmConfig.imageViews.size();i++){
			ImageView imageview= new ImageView(PhotoBrowseActivity.this);
			imageList.add(imageview);
			if(!TextUtils.isEmpty(XmConfig.imageViews.get(i))){
				imageList.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(imageList.get(i));
				ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + XmConfig.imageViews.get(i), imageList.get(i), SchoolApplication.getInstance().getDisplayImageOptions_round());
			}
		}
		imageAdapter = new RollImageAdapter(imageViews);
		photo_ViewPager.setAdapter(imageAdapter);
		// The extra must be a decimal integer string; parseInt throws on anything else. The index
		// applies to the list without the blank paths.
		photo_ViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentSelect")));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
