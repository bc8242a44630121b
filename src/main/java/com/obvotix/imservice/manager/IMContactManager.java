/*
 * Fetches a user's recent contacts over the IM socket. getRecentContacts wraps a
 * contacts_get_by_list_name_req in a header and message and hands it to the shared
 * IMSocketManager. An anonymous listener then turns the socket's reply, failure or timeout into
 * one call on the caller's IResult. The eagerly built static instance is the one that instance()
 * returns.
 */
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

	/**
	 * Posts the object to the default EventBus, which delivers it to subscribers registered for
	 * its type.
	 */
	public void triggerEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * Requests the list named recent_contacts_list. outRes gets onSuccess for a non-null reply
	 * with empty err, and onFailure for error text, a reply that fails to parse, failure or timeout.
	 */
	public void getRecentContacts(int uId, final IResult<Net.contacts_get_by_list_name_res> outRes) {
		// The header names the command and carries uId; the body only names the list to fetch.
		final MsgHead msgHead = new MsgHead("contacts_get_by_list_name_req", uId);
		Net.contacts_get_by_list_name_req req = Net.contacts_get_by_list_name_req.newBuilder().setListName("recent_contacts_list").build();
		Msg msgReq = new Msg(msgHead.getMsgHead(), req);

		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {

			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);
				try {
					// The socket layer passes an untyped Object; the protobuf envelope's err field
					// marks a server-side failure.
					Net.msg msgRes = (Net.msg) response;
					if (msgRes != null && TextUtils.isEmpty(msgRes.getErr())) {
						// msgdata holds the serialized body; parseFrom throws an IOException
						// subtype when the bytes do not form a valid message.
						Net.contacts_get_by_list_name_res res = Net.contacts_get_by_list_name_res.parseFrom(msgRes.getMsgdata());
						outRes.onSuccess(res);
					} else if (msgRes != null) {
						outRes.onFailure(IResult.ResultError.LOGIC, msgRes.getErr());
					}
					logger.d("---talk_res---", msgRes);
				} catch (IOException e) {
					logger.d("---talk_res_EXCEPTION---", e.toString());
					e.printStackTrace();
					// Parse failures are reported as LOGIC, the same kind used for server error
					// text.
					outRes.onFailure(IResult.ResultError.LOGIC, e.toString());
					return;
				}

			}

			public void onFaild() {
				logger.d("---talk_res_FAILD---", "FAILD");
				// Transport failure maps to HTTP and timeout to TIMEOUT, so callers can tell both
				// apart from LOGIC errors.
				outRes.onFailure(IResult.ResultError.HTTP, "FAILD");
			}

			public void onTimeout() {
				logger.d("---talk_res_TIMEOUT---", "TIMEOUT");
				outRes.onFailure(IResult.ResultError.TIMEOUT, "TIMEOUT");
			}
		});
	}
}
