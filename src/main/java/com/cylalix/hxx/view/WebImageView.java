/*
 * Image view that hands loading to the shared ImageLoader instance. Each setURLAsync overload
 * builds display options, always with memory caching, and displayImage fetches and decodes off the
 * main thread, then sets the result on this view. The loader must already be initialised when
 * these methods are called.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from a URI in the background through the app's image loader
 * (universal-image-loader, set up by the application). The URI may be http(s)://, file://,
 * drawable://id or assets://.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads url, keeping it in the memory and disk caches.
	 */
	public void setURLAsync(String url) {
		setURLAsync(url, true);
	}

	/**
	 * Loads url; cacheOnDisk false keeps a copy out of the disk cache (used for local files).
	 */
	public void setURLAsync(String url, boolean cacheOnDisk) {
		// A new options object is built on every call; disk caching follows the flag.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}

	/**
	 * Loads url; the drawable defaultRes is shown when url is empty or the load fails.
	 */
	public void setURLAsync(String url, int defaultRes) {
		// The same resource serves for an empty URI and for a failed load; both caches are on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
