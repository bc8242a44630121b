/*
 * Chat screen contract: the caller reads outgoing text through getSendMsg, toggles the send
 * button, and pushes message lists, refresh completion and the title.
 */
package com.obvotix.view.message;

import com.obvotix.view.base.IBaseView;

import java.util.List;

public interface IChatView extends IBaseView {

    String getSendMsg();

    void onSuccess(List<Object> list);

    void onRefreshComplete();

    void setBtnSendEnabled(boolean enabled);

    /**
     * 设置消息列表内容
     *
     * @param list
     */
    void setList(List<Object> list, boolean isUp, boolean isShow);

    void setTitle(String title);
}
