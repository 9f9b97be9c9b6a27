package com.cylalix.hxx.work.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html 中的图片: 先占位, 图片载入后放进占位并重绘 TextView
 */
public class URLImageParser implements Html.ImageGetter {

	private final TextView textView;

	public URLImageParser(TextView textView) {
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable drawable = new URLDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				drawable.drawable = new BitmapDrawable(textView.getResources(), loadedImage);
				drawable.drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				textView.setText(textView.getText());
			}
		});
		return drawable;
	}

	static class URLDrawable extends BitmapDrawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
