package com.obvotix.view.base;

/**
 * Base view contract: every view can show a prompt message.
 */
public interface IBaseView {

    /**
     * 提示
     *
     * @param msg 消息
     */
    void showMessage(String msg);
}
