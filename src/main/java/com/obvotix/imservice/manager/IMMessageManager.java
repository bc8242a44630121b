/*
 * Builds protobuf requests for chat, history, offline messages, user info, recent contacts, unread
 * clearing and service requests, and sends them through the shared socket manager. Each request
 * method wraps a Net body in a MsgHead that carries a command string and a user id, then passes
 * the encoded Msg to sendRequest with an anonymous Packetlistener. Replies come back either
 * through that listener or, for pushed packets, through the dispatcher, which calls onRecvMsg,
 * onRecInfovMsg or getChatsRecvMsg. A reply is acted on only when its err field is empty. Timeouts
 * and failures are only logged, so a caller's IResult is never called in those cases.
 */
package com.obvotix.imservice.manager;

import com.obvotix.app.AppDefault;
import com.obvotix.app.result.IResult;
import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.imservice.callback.Packetlistener;
import com.obvotix.imservice.event.MessageEvent;
import com.obvotix.imservice.event.PriorityEvent;
import com.obvotix.imservice.event.UserInfoEvent;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.protobuf.Net;
import com.obvotix.protobuf.base.Msg;
import com.obvotix.protobuf.base.MsgHead;
import com.obvotix.protobuf.helper.ProtoBuf2JavaBean;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.ui.notification.MessageNotifyHelper;
import com.obvotix.utils.Logger;
import com.obvotix.utils.TextUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * @Description 网络请求数据
 */

public class IMMessageManager extends IMManager {

	/**
	 * Created eagerly when the class loads, and instance() always returns this same object.
	 */
	private static IMMessageManager inst = new IMMessageManager();

	private Logger logger = Logger.getLogger(IMMessageManager.class);


	public static IMMessageManager instance() {
		return inst;
	}

	/**
	 * Captured once at construction, so IMSocketManager.instance() must already work when this
	 * class initialises.
	 */
	IMSocketManager imSocketManager = IMSocketManager.instance();


	@Override
	public void doOnStart() {

	}


	// 初始化
	public IMMessageManager() {
		logger.d("login#creating IMMessageManager");
	}

	@Override
	public void reset() {

	}


	/**
	 * Every event in this class goes through the default EventBus, so subscribers must register on
	 * that bus to see any of them.
	 */
	public void triggerEvent(Object event) {
		EventBus.getDefault().post(event);
	}


	

	/**
	 *	发送消息
	 * @param msgContent	内容
	 * @param uId		用户ID
	 * @param targetId	目标ID
	 * @param outRes
	 */
	public void sendMessage(final String msgContent,int uId, final int targetId, final IResult<Net.talk> outRes) {
		MsgHead msgHead = new MsgHead("talk", uId);
		// Type is fixed at 1, the same value onRecvMsg requires before it stores an incoming talk.
		Net.talk talkReq = Net.talk.newBuilder().setType(1).setToid(targetId)
				.setFromid(uId).setSay(msgContent).build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object buffer) {
				logger.d("---res_suc---", buffer);

				PriorityEvent notifyEvent = new PriorityEvent();

				// A malformed msgdata throws InvalidProtocolBufferException, which is an
				// IOException, so it is logged here and outRes gets no call.
				try {
					Net.msg Msgs = (Net.msg) buffer;
					if (Msgs != null) {
						// A null reply or a non-empty err skips everything below, including
						// outRes, so the caller hears nothing back.
						if (TextUtils.isEmpty(Msgs.getErr())) {
							Net.talk talk = Net.talk
									.parseFrom(Msgs.getMsgdata());
							// The callback runs before the event and the database insert, so a
							// runtime exception thrown from it would skip both.
							outRes.onSuccess(talk);
							// 接受到服务器返回的数据并更新到本地数据库
							notifyEvent.event = PriorityEvent.Event.MSG_RECEIVED_MESSAGE;
							notifyEvent.object = talk;
							triggerEvent(notifyEvent);

							// The talk echoed back by the server is what gets stored, not the
							// locally built request.
							MessageItemModel messageItemModel = ProtoBuf2JavaBean.getMessageItemModel(talk);
							MessageItemDbHelper.addMessageItem(messageItemModel);

						}
					}
					logger.d("---talk_res---", Msgs);
				} catch (IOException e) {
					logger.d("---talk_res_EXCEPTION---", e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onTimeout() {
				logger.d("---talk_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---talk_res_FAILD---", "FAILD");
			}
		});

	}


	/**
	 * 接受消息
	 */
	public void onRecvMsg(Net.msg msgData) {
		if (msgData != null) {

			PriorityEvent notifyEvent = new PriorityEvent();

			try {
				Net.talk talk = Net.talk.parseFrom(msgData.getMsgdata());
				// Only talks with subtype 0 and type 1 are posted, stored and notified. Any other
				// combination is parsed and then dropped silently.
				if (talk.getSubtype() == 0 &&
						talk.getType() == 1) {
					// 接受到服务器返回的数据并更新到本地数据库
					notifyEvent.event = PriorityEvent.Event.MSG_RECEIVED_MESSAGE;
					notifyEvent.object = talk;
					triggerEvent(notifyEvent);
					// 出入数据库并通知notify
					MessageItemModel messageItemModel = ProtoBuf2JavaBean.getMessageItemModel(talk);
					MessageItemDbHelper.addMessageItem(messageItemModel);

					// Reads back the stored row for the default user and the sender, so the
					// notification shows the database record rather than the freshly converted
					// model.
					MessageItemModel messageItemModelread = MessageItemDbHelper
							.getMessage(
									AppDefault.DEF_USER_ID, messageItemModel.getSendUserId()
							);
					MessageNotifyHelper.setMessageNotify(messageItemModelread);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 *	获取目标ID
	 * @param targetId	目标ID
	 * @param outRes
	 */
	public void getTargetId(String targetId, final IResult<Boolean> outRes) {
		// The head always uses DEF_USER_ID rather than a caller-supplied id. The body uses type 1,
		// whereas getUserInfo sends type 0.
		MsgHead msgHead = new MsgHead("get_user_info_req", AppDefault.DEF_USER_ID);
		Net.get_user_info_req talkReq = Net.get_user_info_req.newBuilder().setUid(targetId)
				.setType(1).build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object buffer) {
				logger.d("---res_suc---", buffer);
				try {
					Net.msg Msgs = (Net.msg) buffer;
					if (Msgs != null && TextUtils.isEmpty(Msgs.getErr())) {
						Net.get_user_info_res talk = Net.get_user_info_res
								.parseFrom(Msgs.getMsgdata());
						// The looked-up uid is handed over through a static field on
						// ChatFragmentActivity, and outRes only learns whether the lookup
						// succeeded.
						ChatFragmentActivity.OtherId = talk.getUid();
						outRes.onSuccess(true);
					}else{outRes.onSuccess(false);}
					logger.d("---talk_res---", Msgs);
				} catch (IOException e) {
					logger.d("---talk_res_EXCEPTION---", e.toString());
					e.printStackTrace();
					outRes.onSuccess(false);
				}
			}

			@Override
			public void onTimeout() {
				logger.d("---talk_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---talk_res_FAILD---", "FAILD");
			}
		});

	}

	/**
	 *	加载聊天记录
	 * @param uId	用户ID
	 * @param targetId	目标ID
	 * @param messageId	开始的信息ID
	 * @param count		条数，最多10条
	 * @param outRes
	 */
	public void getchats(int uId, int targetId, int messageId, int count, final IResult<Net.getchats_res> outRes) {
		// Counts at or above CHAT_LIST_COUNT_MAX are clamped to it. Smaller values, including zero
		// or negatives, are passed on unchanged.
		if (count >= AppDefault.CHAT_LIST_COUNT_MAX) {
			count = AppDefault.CHAT_LIST_COUNT_MAX;
		}
		MsgHead msgHead = new MsgHead("getchats", uId);
		// messageId is the starting point for the history page, and targetId names the other side
		// of the conversation.
		Net.getchats talkReq = Net.getchats.newBuilder().setType(1).setStartjessionid(messageId)
				.setCount(count).setTheotherid(targetId).build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);
				try {
					Net.msg Msgs = (Net.msg) response;
					if (Msgs != null) {
						if (TextUtils.isEmpty(Msgs.getErr())) {
							Net.getchats_res talk = Net.getchats_res
									.parseFrom(Msgs.getMsgdata());
							// This is the only place outRes is called. Error replies, null replies
							// and parse failures leave it uncalled.
							outRes.onSuccess(talk);

						}
					}
					logger.d("---getchats_res---", Msgs);
				} catch (IOException e) {
					logger.d("---getchats_res_EXCEPTION---", e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onTimeout() {
				logger.d("---getchats_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---getchats_res_FAILD---", "FAILD");
			}
		});
	}

	/**
	 * 解析返回的聊天记录并发出通知
	 */
	public void getChatsRecvMsg(Net.msg msgData) {
		// Handles getchats packets routed by the dispatcher. It posts a MessageEvent instead of
		// answering a callback the way getchats' own listener does.
		if (msgData != null) {
			if (TextUtils.isEmpty(msgData.getErr())) {
				// Data that fails to parse posts no event.
				Net.getchats_res res = null;
				try {
					res = Net.getchats_res.parseFrom(msgData.getMsgdata());
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					return;
				}

				MessageEvent messageEvent = new MessageEvent();
				messageEvent.event = MessageEvent.Event.MSG_CHAT_MESSAGE;
				messageEvent.object = res;
				triggerEvent(messageEvent);

			}

		}
	}


	/**
	 * 获取离线消息
	 */
	public void getOfflineChats(int uId) {
		MsgHead msgHead = new MsgHead("offline_msg_get_req", uId);
		Net.offline_msg_get_req talkReq = Net.offline_msg_get_req.newBuilder()
				.build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);

				// Only a cast. The null and err checks happen in getOfflineChatsRecvMsg, and a
				// response of another type would throw here.
				Net.msg Msgs = (Net.msg) response;
				getOfflineChatsRecvMsg(Msgs);
			}

			@Override
			public void onTimeout() {
				logger.d("---getchats_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---getchats_res_FAILD---", "FAILD");
			}
		});

	}

	/**
	 * 解析返回的离线消息，存入数据库并发出通知
	 */
	public void getOfflineChatsRecvMsg(Net.msg msgData) {
		if (msgData != null) {
			if (TextUtils.isEmpty(msgData.getErr())) {
				Net.offline_msg_get_res res = null;
				try {
					res = Net.offline_msg_get_res.parseFrom(msgData.getMsgdata());

				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					return;
				}

				MessageEvent messageEvent = new MessageEvent();
				messageEvent.event = MessageEvent.Event.MSG_OFFLINE_MESSAGE;
				// The list is written to the database before the event is posted, so subscribers
				// see the stored rows already in place.
				List<MessageItemModel> messageItemModel = ProtoBuf2JavaBean.getMessageItemModel(res);
				messageEvent.object = messageItemModel;
				MessageItemDbHelper.addMessageItemList(messageItemModel);
				triggerEvent(messageEvent);
				logger.d("---getchats_res---", res);
			}

		}
	}


	/**
	 * Same user-info request as getTargetId, but with type 0, and it hands the full response to
	 * the caller.
	 */
	public void getUserInfo(String userId, final IResult<Net.get_user_info_res> outRes) {
		MsgHead msgHead = new MsgHead("get_user_info_req", AppDefault.DEF_USER_ID);
		Net.get_user_info_req talkReq = Net.get_user_info_req.newBuilder().setUid(userId)
				.setType(0).build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object buffer) {
				logger.d("---res_suc---", buffer);
				try {
					Net.msg Msgs = (Net.msg) buffer;
					if (Msgs != null) {
						if (TextUtils.isEmpty(Msgs.getErr())) {
							Net.get_user_info_res talk = Net.get_user_info_res
											.parseFrom(Msgs.getMsgdata());
							// Error replies give no callback. Only a parse failure reaches
							// onFailure below.
							outRes.onSuccess(talk);
						}
					}
					logger.d("---talk_res---", Msgs);
				} catch (IOException e) {
					logger.d("---talk_res_EXCEPTION---", e.toString());
					e.printStackTrace();
					outRes.onFailure(IResult.ResultError.LOGIC, e.toString());
				}
			}

			@Override
			public void onTimeout() {
				logger.d("---talk_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---talk_res_FAILD---", "FAILD");
			}
		});

	}
	// 获取用户信息
	public void onRecInfovMsg(Net.msg msgData) {
		// Called by the dispatcher for GET_USER_INFO_RES packets. It posts the parsed response as
		// a UserInfoEvent, and a parse failure posts nothing.
		if (msgData != null) {
			if (TextUtils.isEmpty(msgData.getErr())) {
				Net.get_user_info_res res = null;
				try {
					res = Net.get_user_info_res.parseFrom(msgData.getMsgdata());
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					return;
				}

				UserInfoEvent messageEvent = new UserInfoEvent();
				messageEvent.event = UserInfoEvent.Event.GET_USER_INFO_RES;
				messageEvent.object = res;
				triggerEvent(messageEvent);


			}

		}
	}
	/**
	 * 获取最近联系人列表
	 */
	public void getRecentContactsList(int uId) {
		// Always asks for the list named recent_contacts_list, and the reply is handled by
		// getRecentContactsListRecvMsg.
		MsgHead msgHead = new MsgHead("contacts_get_by_list_name_req", uId);
		Net.contacts_get_by_list_name_req talkReq = Net.contacts_get_by_list_name_req.newBuilder()
				.setListName("recent_contacts_list").build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);

				Net.msg Msgs = (Net.msg) response;
				getRecentContactsListRecvMsg(Msgs);
				logger.d("---getchats_res---", Msgs);
			}

			@Override
			public void onTimeout() {
				logger.d("---getchats_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---getchats_res_FAILD---", "FAILD");
			}
		});

	}

	/**
	 * 获取最近联系人列表返回数据
	 */
	public void getRecentContactsListRecvMsg(Net.msg msgData) {
		if (msgData != null) {
			if (TextUtils.isEmpty(msgData.getErr())) {
				Net.contacts_get_by_list_name_res res = null;
				try {
					res = Net.contacts_get_by_list_name_res.parseFrom(msgData.getMsgdata());

				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					return;
				}

				MessageEvent messageEvent = new MessageEvent();
				// Reuses MSG_OFFLINE_MESSAGE, so subscribers cannot tell recent contacts from
				// offline messages by event type alone.
				messageEvent.event = MessageEvent.Event.MSG_OFFLINE_MESSAGE;
				List<MessageItemModel> messageItemModel = ProtoBuf2JavaBean.getMessageItemModel(res);
				messageEvent.object = messageItemModel;
				MessageItemDbHelper.addMessageItemList(messageItemModel);
				triggerEvent(messageEvent);
				logger.d("---getchats_res---", res);
			}

		}
	}

	/**
	 *	清除未读信息
	 * @param uId	用户ID
	 * @param toId	谁的Id
	 */
	public void clearUnreadMsg(int uId, int toId) {
		// The user id goes both into the head and into fromid, and toId names the conversation
		// whose unread count is cleared.
		MsgHead msgHead = new MsgHead("clear_unread_msg_req", uId);
		Net.clear_unread_msg_req talkReq = Net.clear_unread_msg_req.newBuilder()
				.setType(1).setFromid(uId).setToid(toId).build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object response) {
				// The reply is only logged, and no local unread state is changed here.
				logger.d("---res_suc---", response);
			}

			@Override
			public void onTimeout() {
				logger.d("---getchats_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---getchats_res_FAILD---", "FAILD");
			}
		});


	}


	/**
	 * 客服
	 */
	public void customerTalkReq(int uId) {
		// Sends an empty service_req under the user's id. The reply is only logged.
		MsgHead msgHead = new MsgHead("service_req", uId);
		Net.service_req talkReq = Net.service_req.newBuilder()
				.build();
		final Msg msgReq = new Msg(msgHead.getMsgHead(), talkReq);
		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {
			@Override
			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);


			}

			@Override
			public void onTimeout() {
				logger.d("---getchats_res_TIMEOUT---", "TIMEOUT");
			}

			@Override
			public void onFaild() {
				logger.d("---getchats_res_FAILD---", "FAILD");
			}
		});
	}


}
