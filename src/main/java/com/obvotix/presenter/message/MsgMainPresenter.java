package com.obvotix.presenter.message;

import android.content.Context;
import android.util.Log;

import com.obvotix.app.AppDefault;
import com.obvotix.app.result.IResult;
import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.imservice.event.MessageEvent;
import com.obvotix.imservice.event.PriorityEvent;
import com.obvotix.imservice.event.UserInfoEvent;
import com.obvotix.imservice.manager.IMMessageManager;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.model.message.MessageModel;
import com.obvotix.protobuf.Net;
import com.obvotix.protobuf.helper.ProtoBuf2JavaBean;
import com.obvotix.view.message.IMsgMainView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MsgMainPresenter {

    private IMsgMainView view;
    public MessageModel model = new MessageModel();

    /**
     * 重写构造函数，应用msgMainFragment中传过来的view对象
     * @param view
     */
    public MsgMainPresenter(IMsgMainView view) {
        this.view = view;
        EventBus.getDefault().register(this,100);
    }

    /**
     * 获取login时所显示的最新消息列表
     * @param context
     */
    public void getInfoList(Context context) {
        IMMessageManager.instance().getOfflineChats(AppDefault.DEF_USER_ID);
    }

    /**
     * 接收message事件，并执行
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        switch (event.event) {
            case MSG_OFFLINE_MESSAGE:
               List<MessageItemModel> list = MessageItemDbHelper.findMessageList(AppDefault.DEF_USER_ID);
                model.addLast(list);
                view.setList(model.getItems());
                for (MessageItemModel model : list)
                {
                    getUserInfo(model);
                }
                break;
            default:

                break;
        }
    }

    /**
     * 接收最新的消息，并显示
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PriorityEvent event) {
        switch (event.event) {
            case MSG_RECEIVED_MESSAGE:

                MessageItemModel messageItem = ProtoBuf2JavaBean.getMessageItemModel( (Net.talk)event.object);
                int size = model.getItems().size();
                for (int i = 0; i < size; i++){
                    if ( model.getItems().get(i).getSendUserId() == messageItem.getSendUserId()){
                        messageItem.setCount(model.getItems().get(i).getCount()+1);
                        messageItem.setSendName(model.getItems().get(i).getSendName());
                        messageItem.setSendUserHead(model.getItems().get(i).getSendUserHead());
                        model.remove(model.getItems().get(i));
                        model.addTop(messageItem);
                        view.setList(model.getItems());
                        return;
                    }
                }
                messageItem.setCount(1);
                getUserInfo(messageItem);
                model.addTop(messageItem);
                view.setList(model.getItems());
                Log.d("tag", "---------------");

                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserInfoEvent event) {
        switch (event.event) {
            case GET_USER_INFO_RES:
                Net.get_user_info_res userInfo = (Net.get_user_info_res) event.object;
                int pos = 0;
                for (MessageItemModel messageItemModel : model.getItems())
                {

                    if(messageItemModel.getSendUserId() == userInfo.getUid())
                    {
                        model.getItems().get(pos).setSendName(userInfo.getNickname());
                        model.getItems().get(pos).setSendUserHead(userInfo.getIcon());
                        view.setList(model.getItems());
                        break;
                    }
                    pos++;
                }
                break;
            default:
                break;
        }
    }


    public void close() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取用户信息
     * @param messageItem
     */
    public void getUserInfo(final MessageItemModel messageItem)
    {
        IMMessageManager.instance().getUserInfo(String.valueOf(messageItem.getSendUserId()),new IResult<Net.get_user_info_res>() {
            @Override
            public void onSuccess(Net.get_user_info_res item) {
                super.onSuccess(item);
                int pos = 0;
                for (MessageItemModel messageItemModel : model.getItems())
                {

                    if(messageItemModel.getSendUserId() == item.getUid())
                    {
                        model.getItems().get(pos).setSendName(item.getNickname());
                        model.getItems().get(pos).setSendUserHead(item.getIcon());
                        view.setList(model.getItems());
                        break;
                    }
                    pos++;
                }
            }
            @Override
            public void onFailure(IResult.ResultError ex, String message) {
                super.onFailure(ex, message);
            }
        });
    }
}
