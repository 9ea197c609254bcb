package com.garnovan.eotvcsb.module.calling.view;

import android.view.View;

/**
 * 执行界面的操作
 * 
 */
public interface CallActionListener {

	/**
	 * Receives the view of the page that was attached.
	 */
	void onPageAttached(View view);

	void onPageSelected(int position, boolean isLast, View view);

	void onPageDetached(boolean isForward, int position, View view);
}
