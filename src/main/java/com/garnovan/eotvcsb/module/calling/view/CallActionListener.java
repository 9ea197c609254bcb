package com.garnovan.eotvcsb.module.calling.view;

import android.view.View;

/**
 * 执行界面的操作
 * 
 */
public interface CallActionListener {

	/**
	 * Receives the view that triggered the action.
	 */
	void onViewAction(View view);

	void onAnchorAction(int tag, boolean isFront, View view);

	void onStateAction(boolean isChoose, int stage, View view);
}
