/*
 * Shares one set of Universal Image Loader display options (loading placeholder, memory and disk
 * caching, EXIF handling, RGB_565 bitmaps, IN_SAMPLE_INT scaling). It uses them to show images
 * through the global ImageLoader, which must already be initialised as that library requires. A
 * lazily created single instance holds both the built options and the builder they came from, so
 * one overload can swap the placeholder. It also reports the disk cache size as a label and clears
 * the disk cache.
 */
package com.branofen.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.branofen.app.R;

import java.io.File;

public class ImageLoadUtils {

	private static ImageLoadUtils mImageUtils;

	private DisplayImageOptions options;

	/**
	 * Kept after building so the placeholder overload can derive new options from the same
	 * settings.
	 */
	private DisplayImageOptions.Builder mBuilder;

	public interface ImageLoadingCompleteListener {
		public void onLoadingComplete(View imageView, Bitmap bitmap);
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ImageLoadUtils getInstance() {
		if (mImageUtils == null) {
			mImageUtils = new ImageLoadUtils();
		}
		return mImageUtils;
	}

	private ImageLoadUtils() {
		initUIL();
	}

	private void initUIL() {
		mBuilder = getBuild();
		options = mBuilder.build();
	}

	private DisplayImageOptions.Builder getBuild() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
	}

	public void imageLoad(Context context, String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	public void imageLoad(Context context, String uri, ImageView imageView,
			int imageOnLoadingID) {
		// Sets the placeholder on the shared builder and builds fresh options, so the prebuilt
		// options field keeps the default placeholder.
		ImageLoader.getInstance().displayImage(uri, imageView,
				mBuilder.showImageOnLoading(imageOnLoadingID).build());
	}

	/**
	 * Only a successful load reaches the caller's listener; start, failure and cancellation are
	 * ignored, so the listener hears nothing when a load fails.
	 */
	public void imageLoad(Context context, String uri, ImageView imageView,
			final ImageLoadingCompleteListener imageLoadingCompleteListener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageLoadingCompleteListener.onLoadingComplete(view,
								loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	public String getCache() {
		long imageTotal = 0;
		// Sums the lengths of the entries directly inside the disk cache directory; when the path
		// is not a directory the total stays 0.
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		if (dir.isDirectory()) {
			File[] listFiles = dir.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File item = listFiles[i];
				imageTotal = imageTotal + item.length();
			}
		}
		return getCache(imageTotal);
	}

	/**
	 * Uses integer division at each unit, so 1536 bytes gives "1KB" and 5,242,880 bytes gives
	 * "5MB". A total of exactly 0 shows "--" instead of a number.
	 */
	private String getCache(long size) {
		if (size == 0)
			return "当前缓存: --";
		if (size < 1024) {
			long cacheSize = size;
			return "当前缓存: " + cacheSize + "B";
		} else if (size < 1024 * 1024) {
			long cacheSize = size / 1024;
			return "当前缓存: " + cacheSize + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			long cacheSize = (size / 1024) / (1024);
			return "当前缓存: " + cacheSize + "MB";
		} else {
			long cacheSize = size / (1024 * 1024 * 1024);
			return "当前缓存: " + cacheSize + "G";
		}
	}

	/**
	 * Only the disk cache is cleared; images held in the memory cache stay.
	 */
	public void clearCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

}
