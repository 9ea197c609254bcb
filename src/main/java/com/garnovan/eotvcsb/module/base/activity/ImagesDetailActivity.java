/*
 * Builds the pager in code, with no layout, and gives it an adapter that creates one image view
 * for each page as the pager asks. The adapter returns each view as its own page key and removes
 * it when the page is dropped. The start page is chosen only after the adapter is set.
 */
package com.garnovan.eotvcsb.module.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.utils.ImageUrls;

import java.util.List;

/**
 * The photo viewer of PhotoWallActivity: the photos of "listphoto" (their URLs) full screen, one page each, from
 * "p" (the one tapped) on. A tap on a photo closes it, as in ImageDetailActivity.
 */
public class ImagesDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        final List<String> urls = (List<String>) getIntent().getSerializableExtra("listphoto");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list yields zero pages, so instantiateItem never reaches urls.get on
                // null.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(ImagesDetailActivity.this);
                image.setImageURI(ImageUrls.getFullUrl(urls.get(position)));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This holds because instantiateItem returns the view itself as the key.
                return view == object;
            }
        });
        // With no "p" extra the pager opens on the first photo.
        pager.setCurrentItem(getIntent().getIntExtra("p", 0));
    }
}
