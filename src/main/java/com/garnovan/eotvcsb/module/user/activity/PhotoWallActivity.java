/*
 * A grid of the PhotoInfo list passed in the intent under "photoInfos". If all photos are visible
 * by configuration or the user is an actual VIP, every cell shows its photo, and a tap opens
 * ImagesDetailActivity with all URLs. Otherwise private photos show a blurred image and a tap
 * offers the VIP page. Public photos open a gallery made only of the public ones. Each tapped
 * photo's index is found within the URL list being sent.
 */
package com.garnovan.eotvcsb.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.PhotoInfo;
import com.garnovan.eotvcsb.module.base.activity.ImagesDetailActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.pay.view.SimpleDialog;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.ImageUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoWallActivity extends BaseActivity implements OnClickListener {

	private List<PhotoInfo> photoInfos;

	private GridView gridView;
	private View backButton;

	private PhotoWallAdapter adapter;
	
	private SimpleDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_photo_wall);
		readIntent();
		initViews();
		initAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getView reads the VIP and visibility flags on every call, so rebinding on resume applies
		// a change made while the user was away, such as on the VIP page.
		adapter.notifyDataSetChanged();
	}

	private void initAdapter() {
		adapter = new PhotoWallAdapter();
		gridView.setAdapter(adapter);
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.yh_user_photo_wall_grid);
		
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
	}

	private void readIntent() {
		// May be null; getCount then treats the grid as empty.
		photoInfos = (List<PhotoInfo>) getIntent().getSerializableExtra("photoInfos");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	class PhotoWallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoInfos == null ? 0 : photoInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return photoInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused. The item
			// layout's root must be a SimpleDraweeView for the cast below to work.
			final View view = LayoutInflater.from(PhotoWallActivity.this).inflate(R.layout.yh_user_photo_wall_item, null);
			final PhotoInfo photoInfo = (PhotoInfo) getItem(position);
			SimpleDraweeView imageView = (SimpleDraweeView) view;
			
			// In the full-access branch the gallery gets every URL. The tapped photo is found by
			// reference, so tapping the third photo gives p = 2.
			if(MyApplication.dataConfig.isAllPhotosVisible() || MyApplication.isActualVip()){
				imageView.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int p = 0;
						List<String> urls = new ArrayList<String>();
						for (PhotoInfo pi : photoInfos) {
							urls.add(pi.getUrl());
							if(pi == photoInfo){
								p = urls.size()-1;
							}
						}
						Intent intent = new Intent(getActivityContext(), 
								ImagesDetailActivity.class);
						intent.putExtra("listphoto", (Serializable)urls);
						intent.putExtra("p", p);
						startActivity(intent);
					}
				});
			}else{
				// A privacy value above 0 marks a private photo: without full access it shows only
				// the blurred version and opens the VIP prompt.
				if(photoInfo.getPrivacy() > 0){
					imageView.setImageURI(ImageUrls.getFullUrl(photoInfo.getBlurUrl()));
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is built on the first tap and reused after that.
							if(dialog == null)
								dialog = SimpleDialog.create(PhotoWallActivity.this, "她只允许VIP用户查看自己的私密照片", "我没钱", "前往领取", new SimpleDialog.DialogCallback() {
									@Override
									public boolean onRightClick() {
										// Passes PhotoWallActivity under the
										// "jump_class_after_openvip_success" key along with
										// opening VipActivity.
										jumpToActivity(VipActivity.class,"jump_class_after_openvip_success",PhotoWallActivity.class);
										return false;
									}
									@Override
									public boolean onLeftClick() {return false;}});
							dialog.show();
						}
					});
				}else{
					imageView.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = 0;
							List<String> urls = new ArrayList<String>();
							for (PhotoInfo pi : photoInfos) {
								// Only photos with privacy 0 go into this gallery, so p counts
								// only those. For [public, private, public], tapping the third
								// gives two URLs and p = 1.
								if(pi.getPrivacy() != 0)continue;
								urls.add(pi.getUrl());
								if(pi == photoInfo){
									p = urls.size()-1;
								}
							}
							Intent intent = new Intent(getActivityContext(), 
									ImagesDetailActivity.class);
							intent.putExtra("listphoto", (Serializable)urls);
							intent.putExtra("p", p);
							startActivity(intent);
						}
					});
				}
			}
			return view;
		}
	}
}
