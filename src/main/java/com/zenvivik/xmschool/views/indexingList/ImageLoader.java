/*
 * Shows a network image in an ImageView through the Universal Image Loader singleton. The same
 * options are used on every call, and an optional placeholder is shown.
 */
package com.zenvivik.xmschool.views.indexingList;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 加载网络图片，交给 Universal Image Loader 处理
 */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * @param defaultRes 加载中、地址为空或失败时显示的图片，0 表示不显示
	 */
	public void DisplayImage(String url, ImageView imageView, int defaultRes) {
		// Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, at
		// the cost of any alpha channel.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// The placeholder is used for loading, empty URL and failure alike; 0 leaves those states
		// without an image.
		if (defaultRes != 0) {
			builder.showImageOnLoading(defaultRes)
					.showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes);
		}
		// The library class has the same simple name as this class, so it is written out in full.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(url, imageView, builder.build());
	}
}
