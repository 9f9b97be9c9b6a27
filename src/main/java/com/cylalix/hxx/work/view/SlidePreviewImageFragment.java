package com.cylalix.hxx.work.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览的一页: 显示一张网络或本地图片
 */
public class SlidePreviewImageFragment extends Fragment {

	public static Fragment newInstance(String url) {
		SlidePreviewImageFragment fragment = new SlidePreviewImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = getArguments().getString("url");
		// 本地图片是文件路径, 加上 file:// 交给图片加载器
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
