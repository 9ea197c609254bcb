package com.garnovan.eotvcsb.view.wheel;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /** The widest item in pixels (the wheel is at least this wide). */
    int getMaxLength();
}
