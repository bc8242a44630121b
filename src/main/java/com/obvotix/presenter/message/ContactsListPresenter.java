package com.obvotix.presenter.message;

import android.content.Context;

import com.obvotix.app.AppDefault;
import com.obvotix.app.result.IResult;
import com.obvotix.imservice.manager.IMContactManager;
import com.obvotix.model.message.ContactsModel;
import com.obvotix.protobuf.Net;
import com.obvotix.view.message.IContactsListView;

import java.util.List;

public class ContactsListPresenter {

    private IContactsListView view;
    public ContactsModel model = new ContactsModel();

    public ContactsListPresenter(IContactsListView view) {
        this.view = view;
    }

    /**
     * 获取最新联系人
     * @param context
     */
    public void getInfoList(Context context) {
        IMContactManager.instance().getRecentContacts(AppDefault.DEF_USER_ID,new IResult<Net.contacts_get_by_list_name_res>() {
            @Override
            public void onSuccess(Net.contacts_get_by_list_name_res list) {
                super.onSuccess(list);
                List<Net.get_user_info_res> userInfoList = list.getUserListList();
                model.addLast(userInfoList);
                view.setList(model.getItems());
            }
            @Override
            public void onFailure(IResult.ResultError ex, String message) {
                super.onFailure(ex, message);
            }
        });
    }

}
