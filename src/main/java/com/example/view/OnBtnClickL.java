/*
 * Callback a dialog or view invokes when its button is clicked.
 */
package com.example.view;

public interface OnBtnClickL {
    /**
     * 点击按钮事件
     */
    void onBtnClick();
}
