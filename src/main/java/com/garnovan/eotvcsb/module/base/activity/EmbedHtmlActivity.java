package com.garnovan.eotvcsb.module.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web page: the "html" extra (a URL) in a WebView, under the "title" extra. A "referer" extra
 * is sent as the page request's Referer header.
 */
public class EmbedHtmlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embed_html);
        ((TextView) findViewById(R.id.embed_html_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.embed_html_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("html");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String referer = getIntent().getStringExtra("referer");
        if (TextUtils.isEmpty(referer)) {
            webView.loadUrl(url);
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", referer);
            webView.loadUrl(url, headers);
        }
    }
}
