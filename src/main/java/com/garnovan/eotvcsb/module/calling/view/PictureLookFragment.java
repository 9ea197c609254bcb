/*
 * Shows one picture in a SimpleDraweeView. newInstance stores the URL in the arguments, onCreate
 * reads it back (leaving it null when there are no arguments), and onCreateView then passes it to
 * the io.rong ImageLoader to draw into the view.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;

import io.rong.imageloader.core.ImageLoader;

/**
 * 视频聊天看图片的fragment
 */
public class PictureLookFragment extends Fragment {

	private String imageUrl;

	private SimpleDraweeView imageView;
	public static PictureLookFragment newInstance(String imageUrl) {
		PictureLookFragment fragment = new PictureLookFragment();
		Bundle bundle = new Bundle();
		bundle.putString("image_url", imageUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_chat_look_picture_layout, null);
		imageView = (SimpleDraweeView) view.findViewById(R.id.img_sdv);
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Runs before onCreateView, so the URL is already set when the image is loaded.
			imageUrl = getArguments().getString("image_url");
		}
	}
}
