/*
 * A full-screen, swipeable viewer for the Pic list passed in the intent under "listphoto", opening
 * at index "p". The "isMe" flag decides whether the delete button shows. Each page loads the
 * thumbnail as a low-res preview and the full image through Fresco into a SimpleDraweeView. A
 * postprocessor resizes the decoded bitmap and posts it to a main-thread handler, which moves it
 * into the PhotoView. The position field is shared by the pager callbacks, the counters and the
 * praise, comment and delete actions. Every exit path calls saveResult first, so the caller gets
 * the list back with any changed counts or with a deleted photo removed.
 */
package com.garnovan.eotvcsb.module.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.Dynamic;
import com.garnovan.eotvcsb.bean.Pic;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.module.base.view.photoview.HackyViewPager;
import com.garnovan.eotvcsb.module.base.view.photoview.PhotoView;
import com.garnovan.eotvcsb.module.date.view.ConfirmDialog;
import com.garnovan.eotvcsb.module.dynamic.activity.DynamicVideoPicDetailActivity;
import com.garnovan.eotvcsb.module.dynamic.bean.MultiPictureBean;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.ImageUrls;

import frame.net.http.HttpResponse;
import frame.image.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 照片大图浏览
 */
public class PhotoDetailActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {

	private LinearLayout backLayout;
	private TextView topText;
	private HackyViewPager viewPager;

	private LinearLayout praiseLayout,commentLayout;
	private TextView praiseNumText,commentNumText;
	private ImageView deleteView;
	
	private List<Pic> pics;
	/**
	 * Index of the photo on screen. It is set from the intent and then by onPageSelected.
	 * refreshCounts, onClick and onDataResult all read it, so it must stay within
	 * 0..pics.size()-1.
	 */
	private int position;

	private PhotoPagerAdapter adapter;
	/**
	 * Holds one inflated page per pic, in the same order as pics. The adapter reuses these views
	 * instead of inflating pages as they are needed.
	 */
	private List<View> views;
	private boolean isMe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_photo_detail_page);
		// Precondition: the list is non-null and not empty, and "p" (default 0) is a valid index
		// into it. setupPager and refreshCounts use both values without checks.
		pics = (ArrayList<Pic>) getIntent().getSerializableExtra("listphoto");
		position = getIntent().getIntExtra("p", 0);
		// Must be read before findViews, which hides the delete button from this flag.
		isMe = getIntent().getBooleanExtra("isMe", false);
		findViews();
		setListeners();
		setupPager();
		refreshCounts();
	}
	private void refreshCounts(){
		// The counter is one-based: showing index 2 of 5 pics gives "3/5".
		topText.setText((position + 1) + "/" + pics.size());
		praiseNumText.setText(String.valueOf(pics.get(position).getPraiseCount()));
		commentNumText.setText(String.valueOf(pics.get(position).getCommentCount()));
	}
	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.yh_user_photo_detail_back_ly);
		topText = (TextView) findViewById(R.id.yh_user_photo_detail_top_tx);
		viewPager = (HackyViewPager) findViewById(R.id.yh_user_photo_detail_viewpager);
		praiseLayout = (LinearLayout) findViewById(R.id.yh_user_photo_detail_praise_ly);
		commentLayout = (LinearLayout) findViewById(R.id.yh_user_photo_detail_comment_ly);
		praiseNumText = (TextView) findViewById(R.id.yh_user_photo_detail_praise_num);
		commentNumText = (TextView) findViewById(R.id.yh_user_photo_detail_comment_num);
		deleteView = (ImageView) findViewById(R.id.yh_user_photo_detail_del);
		if(!isMe){
			deleteView.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	private void setupPager() {
		views = new ArrayList<View>();
		LayoutInflater lf = getLayoutInflater();
		for (int i = 0; i < pics.size(); i++) {
			View view = lf.inflate(R.layout.yh_user_photo_detail_page_item, null);
			views.add(view);
		}
		// With a limit of 1, only the pages next to the current one stay attached. Pages further
		// away go through destroyItem and later instantiateItem again, which builds a new Fresco
		// controller on the stored view.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(1);

		adapter = new PhotoPagerAdapter();

		viewPager.setAdapter(adapter);

		// The page is selected before the listener is attached, so this jump does not reach
		// onPageSelected. position already holds the intent value.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yh_user_photo_detail_back_ly:
			saveResult();
			finish();
			break;
		case R.id.yh_user_photo_detail_praise_ly:
		case R.id.yh_user_photo_detail_comment_ly:
			// Wraps the current photo as a one-element Dynamic list (type 1, one picture) so the
			// detail screen opens at index 0. Its result comes back in onActivityResult under 551.
			Pic pic = pics.get(position);
			List<Dynamic> dynamics = new ArrayList<Dynamic>();
			Dynamic d = new Dynamic();
			d.setDynamicId(pic.getDynamicId());
			d.setPhotoId(pic.getId());
			d.setType(1);
			d.setPicCount(1);
			d.setPraiseCount(pic.getPraiseCount());
			d.setCommentCount(pic.getCommentCount());
			ArrayList<MultiPictureBean> pictureBeans = new ArrayList<MultiPictureBean>();
			MultiPictureBean mp = new MultiPictureBean();

			mp.setUrl(pic.getUrl());
			mp.setThumbUrl(pic.getThumbUrl());
			mp.setType(pic.getType());
			pictureBeans.add(mp);
			d.setPictures(pictureBeans);
			dynamics.add(d);
			Intent intent = new Intent(getActivityContext(), DynamicVideoPicDetailActivity.class);
			intent.putExtra("dynamic", (Serializable) dynamics);
			intent.putExtra("p", 0);
			startActivityForResult(intent, 551);
			break;
		case R.id.yh_user_photo_detail_del:
			// extraIds is sent empty, and ids carries only the current photo's id as a string.
			final List<String> extraIds = new ArrayList<String>();
			final List<String> ids = new ArrayList<String>();
			ids.add(""+pics.get(position).getId());
			ConfirmDialog confirmDialog = new ConfirmDialog(getActivityContext(), R.style.Dialog);
			confirmDialog.setMessage("确定要删除吗?");
			confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					showLoading("dele");
					// Request code 223 sends the server reply to onDataResult. "dele" is the same
					// tag given to showLoading.
					ApiClient.deletePhotos(extraIds,ids).send(getActivityContext(), 223, "dele");
				}
			});
			confirmDialog.show();
			break;
		}
	}

	@Override
	public void onDataResult(HttpResponse hr, int requestCode) {
		// The loading indicator is dismissed for every response, but only request 223 is acted on.
		dismissLoading();
		JSONObject json = hr.getJson();
		LogUtils.d("json", json.toString());
		if(requestCode == 223){
			if(json.optInt("ret") == 0){
				showToast("删除成功");
				// The photo is removed at the position current when the reply arrives. saveResult
				// then returns the shorter list before the screen closes.
				pics.remove(position);
				saveResult();
				finish();
			}else{
				showToast(json.optString("msg"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 551:
			ArrayList<Dynamic> dynamics = (ArrayList<Dynamic>) data.getSerializableExtra("dynamic");
			Dynamic dynamic = dynamics.get(0);
			for (Pic pic : pics) {
				// A pic matches when its dynamicId is positive (toLong turns null into 0) and
				// equals the returned one, or when its id and the returned photoId are equal as
				// strings. For example, dynamicId null, id 42 and photoId 42 match through
				// "42".equals("42"). Every matching pic is updated, not just the first.
				if((toLong(pic.getDynamicId()) > 0 && pic.getDynamicId().equals(dynamic.getDynamicId())) || (""+pic.getId()).equals(""+dynamic.getPhotoId())){
					pic.setPraiseCount(dynamic.getPraiseCount());
					pic.setCommentCount(dynamic.getCommentCount());
				}
			}
			refreshCounts();
			break;
		}
	}
	@Override
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		// Pressing back also stores the result list, so the caller sees updated counts just as
		// with the back button.
		saveResult();
		return super.handleBackKey(keyCode, event);
	}
	/**
	 * Always reports RESULT_OK with the current pics list, even when nothing changed.
	 */
	public void saveResult(){
		Intent intent = new Intent();
		intent.putExtra("listphoto",(Serializable)pics);
		setResult(RESULT_OK, intent);
	}
	/**
	 * Turns null into 0 so the "> 0" comparison never unboxes a null Long.
	 */
	private long toLong(Long l){
		if(l == null)return 0;
		return l;
	}
	class PhotoPagerAdapter extends PagerAdapter {
		// Shows the processed bitmap on the main thread and hides the placeholder and loading views
		private Handler handler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Message 100 comes from ImageResizePostprocessor.process, and its map holds the
				// keys pimg, bitmap, simg and limg. The drawee is hidden only when both the
				// PhotoView and the bitmap are present. The loading animation is stopped in either
				// case.
				if (msg.what == 100) {
					ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) msg.obj;
					if (map != null) {
						PhotoView pimg = (PhotoView) map.get("pimg");
						Bitmap bitmap = (Bitmap) map.get("bitmap");
						if (pimg != null && bitmap != null) {
							pimg.setImageBitmap(bitmap);
							SimpleDraweeView simg = (SimpleDraweeView) map.get("simg");
							if (simg != null) {
								simg.setImageBitmap(null);
								simg.setVisibility(View.GONE);
							}
						}
						ImageView limg = (ImageView) map.get("limg");
						if (limg != null) {
							((AnimationDrawable) limg.getDrawable()).stop();
							limg.setVisibility(View.GONE);
						}
					}
				}
			}
		};

		/**
		 * Runs on each decoded bitmap and hands a resized copy to the handler. The handler was
		 * created on the main thread with the adapter, so the views are touched only there. The
		 * same instance type is used by both the first request and the retry after a failure.
		 */
		class ImageResizePostprocessor extends BasePostprocessor {
			private PhotoView pimg;
			private SimpleDraweeView simg;
			private ImageView limg;

			public ImageResizePostprocessor(PhotoView pimg, SimpleDraweeView simg, ImageView limg) {
				this.pimg = pimg;
				this.simg = simg;
				this.limg = limg;
			}

			@Override
			public void process(Bitmap bitmap) {
				// The target is two-thirds of the screen on each side, with integer division
				// first: a 1080x1920 screen gives 720x1280. If either bitmap side is larger than
				// maxBitmapSize, the target for the longer side becomes maxBitmapSize. For
				// example, a 5000x3000 bitmap with a limit of 4096 gives 4096x1280.
				int width = MyApplication.phoneInfo.screenWidth / 3 * 2;
				int height = MyApplication.phoneInfo.screenHeight / 3 * 2;
				if (bitmap.getWidth() > MyApplication.phoneInfo.maxBitmapSize || bitmap.getHeight() > MyApplication.phoneInfo.maxBitmapSize) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						width = MyApplication.phoneInfo.maxBitmapSize;
					} else {
						height = MyApplication.phoneInfo.maxBitmapSize;
					}
				}
				bitmap = BitmapUtils.resize(bitmap, width, height);
				ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
				map.put("pimg", pimg);
				map.put("bitmap", bitmap);
				map.put("simg", simg);
				map.put("limg", limg);
				handler.obtainMessage(100, map).sendToTarget();
			}

			@Override
			public String getName() {
				return "redMeshPostprocessor";
			}
		}

		/**
		 * Starts the loading animation when it is created, if the spinner is visible. It stops the
		 * animation on the final image or on failure. After a failure it retries once with the
		 * stored uri.
		 */
		class ImageLoadListener extends BaseControllerListener{
			private ImageView limg;
			private SimpleDraweeView simg;
			private Uri uri;
			private PhotoView pimg;
			private AnimationDrawable animationDrawable;
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
				onImageSet(id, (ImageInfo)imageInfo, animatable);
			}
			public ImageLoadListener(ImageView limg, SimpleDraweeView simg, Uri uri, PhotoView pimg) {
				super();
				this.limg = limg;
				this.simg = simg;
				this.uri = uri;
				this.pimg = pimg;
				// The spinner's drawable must be an AnimationDrawable, or this cast throws.
				animationDrawable = (AnimationDrawable) limg.getDrawable();
				if (limg.getVisibility() == View.VISIBLE) {
					animationDrawable.start();
				}
			}

			public void onImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				animationDrawable.stop();
				limg.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				animationDrawable.stop();
				limg.setVisibility(View.GONE);
				// The retry loads the uri given to the constructor, which is the thumbnail URL. It
				// uses half-screen resize options and the same postprocessor. No listener is
				// attached, so a second failure is not retried.
				ImageRequest rquest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.screenWidth / 2, MyApplication.phoneInfo.screenHeight / 2)).setPostprocessor(new ImageResizePostprocessor(pimg, simg, limg)).build();
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(rquest).setOldController(simg.getController()).build();
				simg.setController(controller);
			}
		}

		public PhotoPagerAdapter() {

		}

		@Override
		public int getCount() {
			// views was filled once with one entry per pic. pics shrinks only right before finish,
			// so the count does not change while paging.
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is only detached; it stays in views so instantiateItem can attach it again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			System.out.println("pos:" + position);
			// The stored page is reused. simg is made visible again because the handler may have
			// hidden it after an earlier load.
			View view = views.get(position);
			final ImageView limg = (ImageView) view.findViewById(R.id.yh_user_photo_detail_item_loading);
			final PhotoView pimg = (PhotoView) view.findViewById(R.id.yh_user_photo_detail_item_img);

			SimpleDraweeView simg = (SimpleDraweeView) view.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
			simg.setVisibility(View.VISIBLE);

			ImageRequest lowRequest = null;
			// The thumbnail URL becomes the low-res request shown first. The full URL is decoded
			// at half screen size, and setOldController lets the drawee reuse its previous
			// controller.
			final Uri uri = Uri.parse(ImageUrls.getFullUrl(pics.get(position).getThumbUrl()));
			lowRequest = ImageRequest.fromUri(uri);
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUrls.getFullUrl(pics.get(position).getUrl()))).setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.screenWidth / 2, MyApplication.phoneInfo.screenHeight / 2)).setPostprocessor(new ImageResizePostprocessor(pimg, simg, limg)).build();
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setControllerListener(new ImageLoadListener(limg, simg, uri, pimg));
			builder.setLowResImageRequest(lowRequest);
			AbstractDraweeController controller = builder.setImageRequest(request).setOldController(simg.getController()).build();
			simg.setController(controller);

			container.addView(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough to match it.
			return view == object;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager != null) {
			// Invalidates the pager on every scroll step so it is redrawn while moving.
			viewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps position in step with the visible page, so the counters, praise, comment and
		// delete all act on the photo on screen.
		this.position = position;
		refreshCounts();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
