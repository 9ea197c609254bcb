/*
 * Runs a people-search screen that only a logged-in user can reach. Without a user it opens login
 * and closes before any layout is set. Otherwise a single click listener drives the screen.
 * Tapping the search bar swaps the default layout for the search page and raises the keyboard, and
 * cancel clears the input. Confirm reads the keyword into a fresh list and result fragment, puts
 * that fragment into the list container and hides the keyboard. The keyword, result list and
 * fragment fields are all replaced on each confirm.
 */
package com.garnovan.eotvcsb.module.find.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.find.nearby.NearbyListFragment;
import com.garnovan.eotvcsb.module.freshfeel.nearby.NearbyListAdapter;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;

/**
 * 搜索界面
 */

public class SearchActivity extends BaseActivity{

    private LinearLayout searchLayout;//搜索布局
    private RelativeLayout defaultLayout;//默认布局
    private LinearLayout searchPageLayout;//搜索布局
    private NearbyListFragment resultFragment;
    private LinearLayout confirmLayout;//搜索布局的搜素按钮
    private LinearLayout cancelLayout;//搜索布局的取消按钮
    private LinearLayout returnLayout;//返回布局
    private EditText searchEditText;//搜索输入框
    private RelativeLayout listContainer;//搜索列表容器
    private InputMethodManager inputMethodManager;
    private int pageSize = 2;
    private int pageIndex = 0;
    private String keyword;
    PageList<Object> results = new PageList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return comes before setContentView, so initViews never runs and no click
        // listener is ever bound for a user who is sent to login.
        if (MyApplication.user == null) {
            ActivityJumper.jumpToLogin(getActivity(), SearchActivity.class);
            this.finish();
            return;
        }

        this.setContentView(R.layout.yh_find_search);

        // This only binds views and click listeners. It must run after setContentView, or
        // findViewById has no layout to search.
        initViews();
    }

    /**
     * 初始化控件并设置点击监听
     */

    private void initViews(){
        // Only the four tappable layouts get the shared listener; the edit text, search page,
        // default layout and list container are just read or shown and hidden from it. A missing
        // id in the layout would give null and fail on setOnClickListener.
        searchLayout = (LinearLayout) findViewById(R.id.find_search_search_ly);
        searchLayout.setOnClickListener(clickListener);
        confirmLayout = (LinearLayout) findViewById(R.id.find_search_searchpage_confirm_ly);
        confirmLayout.setOnClickListener(clickListener);
        searchEditText = (EditText) findViewById(R.id.find_search_searchpage_et);
        searchPageLayout =(LinearLayout) findViewById(R.id.find_search_searchpage_ly);
        defaultLayout = (RelativeLayout) findViewById(R.id.find_search_rl);
        cancelLayout = (LinearLayout) findViewById(R.id.find_search_searchpage_cancel_ly);
        cancelLayout.setOnClickListener(clickListener);
        listContainer = (RelativeLayout) findViewById(R.id.find_search_listview_rl);
        returnLayout = (LinearLayout) findViewById(R.id.find_search_return_ll);
        returnLayout.setOnClickListener(clickListener);
    }

    /**
     * Handed to every result fragment, which calls onEmpty for an empty result, a failed request
     * or an error reply, and onNotEmpty otherwise.
     */
    private NearbyListFragment.StateListener resultListener = new NearbyListFragment.StateListener() {
        @Override
        public void onEmpty() {

        }

        @Override
        public void onNotEmpty() {

        }
    };


    /**
     * 创建列表适配器
     */
    private BaseListAdapter<Object> createAdapter(final PageList<Object> list) {

        // The adapter is built over the list passed in, which is the fresh list made on each
        // confirm.
        return new NearbyListAdapter(getActivity(), list);
    }



    View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {

            // Views whose id matches no case fall through and nothing happens.
            switch (v.getId()) {

                //返回按钮
                case R.id.find_search_return_ll:
                    SearchActivity.this.finish();
                    break;

                //点击搜索布局触发事件
                case R.id.find_search_search_ly:
                    // This swap is one-way here: no case makes defaultLayout visible again.
                    defaultLayout.setVisibility(View.GONE);
                    searchPageLayout.setVisibility(View.VISIBLE);

                    // Focus must be allowed in touch mode before requestFocus, or the edit text
                    // would not take focus and the forced keyboard would have no target.
                    searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.requestFocus();

                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's state, so it shows if hidden and is
                    // asked to stay up until hidden explicitly.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);



                    break;

                //搜索页面的取消布局

                case R.id.find_search_searchpage_cancel_ly:
                    // Only the text is cleared; the search page and any shown results stay as they
                    // are.
                    searchEditText.setText("");

                    break;

                //搜索页面的确定按钮触发事件

                case R.id.find_search_searchpage_confirm_ly:
                    keyword = searchEditText.getText().toString();
                    // Only an exactly empty string is refused; input of just spaces such as " " is
                    // still searched.
                    if (keyword.equals(""))
                    {
                        showEmptyKeywordToast();
                    }
                    else {
                        listContainer.setVisibility(View.VISIBLE);

                        // A new list and fragment per search, and replace removes the previous
                        // fragment, so earlier results are dropped. The fragment starts at
                        // pageIndex 0, since nothing here changes that field.
                        results = new PageList<>();
                        resultFragment = new NearbyListFragment(
                                createAdapter(results), pageSize, pageIndex, keyword, resultListener);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.find_search_listview_rl, resultFragment);
                        transaction.commit();

                        // The keyboard is closed through the edit text's window token; any
                        // exception is swallowed, so the new results stay in place either way.
                        try {
                            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        }
                        catch (Exception e)
                        {

                        }

                    }
                    break;





            }
        }
    };

    /**
     * 输入为空提示
     */

    private void showEmptyKeywordToast() {
        Toast.makeText(this, "请输入要搜索内容！", Toast.LENGTH_LONG).show();
    }

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
