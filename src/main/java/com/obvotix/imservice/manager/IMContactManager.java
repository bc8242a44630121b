package com.obvotix.imservice.manager;

import com.obvotix.app.result.IResult;
import com.obvotix.imservice.callback.Packetlistener;
import com.obvotix.protobuf.Net;
import com.obvotix.protobuf.base.Msg;
import com.obvotix.protobuf.base.MsgHead;
import com.obvotix.utils.Logger;
import com.obvotix.utils.TextUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Eager singleton built at class load. The constructor stays public, so further instances are
 * possible.
 */
public class IMContactManager extends IMManager {

	private static IMContactManager inst = new IMContactManager();

	IMSocketManager	imSocketManager	= IMSocketManager.instance();

	private Logger	logger			= Logger.getLogger(IMMessageManager.class);

	public static IMContactManager instance() {
		return inst;
	}

	@Override
	public void doOnStart() {}

	@Override
	public void reset() {}

	public IMContactManager() {
		logger.d("login#creating IMMessageManager");
	}

	public void triggerEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * Requests the list named recent_contacts_list. outRes is called only for a non-null reply
	 * with empty err. Error text, failure or timeout never reach it.
	 */
	public void getRecentContacts(int uId, final IResult<Net.contacts_get_by_list_name_res> outRes) {
		final MsgHead msgHead = new MsgHead("contacts_get_by_list_name_req", uId);
		Net.contacts_get_by_list_name_req req = Net.contacts_get_by_list_name_req.newBuilder().setListName("recent_contacts_list").build();
		Msg msgReq = new Msg(msgHead.getMsgHead(), req);

		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {

			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);
				try {
					// A response that is not a Net.msg throws ClassCastException, which the
					// IOException catch does not handle.
					Net.msg msgRes = (Net.msg) response;
					if (msgRes != null && TextUtils.isEmpty(msgRes.getErr())) {
						Net.contacts_get_by_list_name_res res = Net.contacts_get_by_list_name_res.parseFrom(msgRes.getMsgdata());
						outRes.onSuccess(res);
					}
					logger.d("---talk_res---", msgRes);
				} catch (IOException e) {
					// Parse errors are logged and swallowed; outRes gets no call.
					logger.d("---talk_res_EXCEPTION---", e.toString());
					e.printStackTrace();
					return;
				}

			}

			public void onFaild() {
				logger.d("---talk_res_FAILD---", "FAILD");
			}

			public void onTimeout() {
				logger.d("---talk_res_TIMEOUT---", "TIMEOUT");
			}
		});
	}
}
