package com.obvotix.presenter.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.obvotix.app.AppDefault;
import com.obvotix.app.result.IResult;
import com.obvotix.imservice.event.MessageEvent;
import com.obvotix.imservice.event.PriorityEvent;
import com.obvotix.imservice.manager.IMMessageManager;
import com.obvotix.model.message.ChatItemModel;
import com.obvotix.model.message.ChatModel;
import com.obvotix.protobuf.Net;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.utils.emoji.ParseEmojiMsgUtil;
import com.obvotix.view.message.IChatView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatPresenter {

    private IChatView view;
    private ChatModel model = new ChatModel();
    private Context context;

    /**
     * 重写构造函数，应用chatFragmentActivity中传过来的view对象
     */
    public ChatPresenter(Context context, IChatView view) {
        this.view = view;
        this.context = context;
        EventBus.getDefault().register(this,100);
    }

    /**
     * 通过EventBus接收消息之后自动执行，显示传过来的消息
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PriorityEvent event) {
        switch (event.event) {
        case MSG_RECEIVED_MESSAGE:
            if (event.object instanceof Net.talk) {
                Net.talk talk = (Net.talk) event.object;
                if (talk.getFromid() == ChatFragmentActivity.OtherId) {
                    model.addLast(event.object);
                    view.onSuccess(model.getItems());

                    Log.d("tag", "---------------");

                    IMMessageManager.instance().clearUnreadMsg(
                            AppDefault.DEF_USER_ID,
                            ChatFragmentActivity.OtherId);

                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 通过EventBus接收消息之后自动执行，显示传过来的消息
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        switch (event.event) {
        case MSG_CHAT_MESSAGE:
            if (event.object instanceof Net.getchats_res) {
                Net.getchats_res chats = (Net.getchats_res) event.object;
                List<Net.talk> talkList = chats.getChatsList();
                List<Net.talk> temp = new ArrayList<Net.talk>();
                for (int i = talkList.size() - 1; i >= 0; i--) {
                    temp.add(talkList.get(i));
                }
                for (Net.talk talk : temp) {
                    model.addTop(talk);
                }
                view.setList(model.getItems(), false, false);
            }

            break;
        default:
            break;
        }
    }

    /**
     * 首次加载
     */
    public void firstLoad(int size) {
        model = new ChatModel();
        findChats(true, model.getLastId(), size, 0, true);
    }

    /**
     * 加载历史消息
     */
    public void findHistory() {
        findChats(false, model.getFirstId(), AppDefault.CHAT_LIST_COUNT_MAX,1, true);
    }

    public void getTargetId(String targetId) {
        IMMessageManager.instance().getTargetId(targetId,
                new IResult<Boolean>() {
                    @Override
                    public void onSuccess(Boolean item) {
                        super.onSuccess(item);
                        firstLoad(AppDefault.CHAT_LIST_COUNT_MAX);
                        clearUnreadMsg();
                    }

                    @Override
                    public void onFailure(ResultError ex, String message) {
                        super.onFailure(ex, message);
                    }
                });
    }

    /**
     * 发送消息
     *
     * @param message 文本或图片
     */
    public void sendMessage(final Object message) {
        view.setBtnSendEnabled(false);
        final ChatItemModel itemModel = new ChatItemModel();
        itemModel.setFromid(AppDefault.DEF_USER_ID);
        itemModel.setMsgTime((int) (System.currentTimeMillis() / 1000));
        view.setBtnSendEnabled(true);
        if (message instanceof String) {
            String msg = ParseEmojiMsgUtil.convertToMsg((String) message,
                    context);
            itemModel.setSay(msg);
            IMMessageManager.instance().sendMessage(msg,
                    AppDefault.DEF_USER_ID, ChatFragmentActivity.OtherId,new IResult<Net.talk>() {

            @Override
            public void onSuccess(final Net.talk list) {
                super.onSuccess(list);
                model.addLast(list);
                view.onSuccess(model.getItems());
                IMMessageManager.instance().clearUnreadMsg(
                        AppDefault.DEF_USER_ID,
                        ChatFragmentActivity.OtherId);
            }
            @Override
            public void onFailure(ResultError ex, String message) {
                view.showMessage(message);
            }
        });
        } else if (message instanceof Bitmap) {
            itemModel.setSay(message);
            model.addLast(itemModel);
            view.onSuccess(model.getItems());
        }

    }

    /**
     * 加载消息相关(首次加载，加载历史消息)
     * @param firstLoad 是否是首次加载
     * @param start 开始位置
     * @param maxCount 一次加载的最大消息数量
     * @param type 0：首次加载 1：加载历史消息
     * @param isShow 是否显示
     */
    private void findChats(boolean firstLoad, int start, int maxCount, final int type, final boolean isShow) {
        //当所有都已加载完毕时，返回空
        if (start == 1) {
            view.setList(null, false, isShow);
            view.onRefreshComplete();
            return;
        }

        //开始位置不为0时，向前移动maxCount条，最小到1
        if (start != 0 && (start - maxCount) <= 0) {
            maxCount = start - 1;
            start = 1;
        } else if (start != 0) {
            start = start - maxCount;
        }


        IMMessageManager.instance().getchats(AppDefault.DEF_USER_ID,ChatFragmentActivity.OtherId,start,maxCount,new IResult<Net.getchats_res>() {

            @Override
            public void onSuccess(Net.getchats_res list) {
                super.onSuccess(list);
                List<Net.talk> talkList = list.getChatsList();
                List<Net.talk> temp = new ArrayList<Net.talk>();
                for (int i = talkList.size() - 1; i >= 0; i--) {
                    if (talkList.get(i).getFromid() == ChatFragmentActivity.OtherId || talkList.get(i).getToid() == ChatFragmentActivity.OtherId) {
                        temp.add(talkList.get(i));
                    }
                }
                for (Net.talk talk : temp) {
                    model.addTop(talk);
                }
                view.setList(model.getItems(), false, isShow);
            }
            @Override
            public void onFailure(ResultError ex, String message) {
                view.showMessage(message);
            }
        });
        view.onRefreshComplete();

    }

    /**
     * 清除当前联系人未读数
     */
    public void clearUnreadMsg() {
        IMMessageManager.instance().clearUnreadMsg(AppDefault.DEF_USER_ID,
                ChatFragmentActivity.OtherId);
    }

    public void customerTalkReq() {
        IMMessageManager.instance().customerTalkReq(AppDefault.DEF_USER_ID);
    }

    /**
     * 查询用户信息
     * @param uid 用户id
     */
    public void getUserInfo(int uid)
    {
        IMMessageManager.instance().getUserInfo(String.valueOf(uid),new IResult<Net.get_user_info_res>() {
            @Override
            public void onSuccess(Net.get_user_info_res item) {
                super.onSuccess(item);
                ChatFragmentActivity.OtherHead = item.getIcon();
                ChatFragmentActivity.OtherNick = item.getNickname();
                view.setList(model.getItems(), false,false);
            }
            @Override
            public void onFailure(ResultError ex, String message) {
                super.onFailure(ex, message);
            }
        });
    }
    public void close() {
        EventBus.getDefault().unregister(this);
    }
}
