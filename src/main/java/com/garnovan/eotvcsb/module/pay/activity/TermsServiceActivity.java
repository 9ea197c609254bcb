/*
 * Displays a title and body text passed in as the intent extras "title" and "content". Each one is
 * set only when it is non-empty, so a missing extra leaves the layout's own text. Tapping the back
 * area closes the screen.
 */
package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;

public class TermsServiceActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_service_main);
        initViews();
        showExtras();
    }

    private void initViews(){
        backLayout = findViewById(R.id.terms_service_back_ly);
        titleView = findViewById(R.id.terms_service_title_tv);
        contentView = findViewById(R.id.terms_service_content_tv);
    }

    private void showExtras() {
        // The back listener is attached here rather than in initViews, so it must run after the
        // views are looked up.
        backLayout.setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        String content =  getIntent().getStringExtra("content");
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if(!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back area is handled. Any other view routed to this listener is ignored.
        if (view.getId()==R.id.terms_service_back_ly){
            finish();
        }
    }
}
