package com.obvotix.model.message;

import com.obvotix.model.base.BaseListModel;
import com.obvotix.protobuf.Net;

public class ContactsModel extends BaseListModel<Net.get_user_info_res> {
    @Override
    public int getLastId() {
        return 0;
    }

}
