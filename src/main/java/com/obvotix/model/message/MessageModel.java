package com.obvotix.model.message;

import com.obvotix.model.base.BaseListModel;

public class MessageModel extends BaseListModel<MessageItemModel> {
    @Override
    public int getLastId() {
        return 0;
    }

}
