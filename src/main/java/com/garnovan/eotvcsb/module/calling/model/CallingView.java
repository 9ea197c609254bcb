/*
 * Callbacks a screen implements to show loading, errors by message id, and paged results.
 */
package com.garnovan.eotvcsb.module.calling.model;

public interface CallingView {
    void showLoading();

    void showError(int msgId);

    void showResult(int total, String json, int page, int pageSize);

    void hideLoading();
}
