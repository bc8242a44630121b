/*
 * Message list view of MessageItemModel that also shows a system-message count.
 */
package com.obvotix.view.message;

import com.obvotix.model.message.MessageItemModel;
import com.obvotix.view.base.ILstView;

public interface IMsgMainView extends ILstView<MessageItemModel> {

    void setSysMsgCount(int count);

}
