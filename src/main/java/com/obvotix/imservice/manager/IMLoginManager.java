/*
 * Logs a user into the IM message server. loginMsgServer sends a login_req through the shared
 * IMSocketManager and returns without waiting. The listener records the outcome in AppDefault's
 * static fields: it sets the login state and auto flag, then stores the user id and icon from the
 * reply. Failures and timeouts are only logged.
 */
package com.obvotix.imservice.manager;

import android.util.Log;

import com.obvotix.app.AppDefault;
import com.obvotix.imservice.callback.Packetlistener;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.protobuf.Net;
import com.obvotix.protobuf.base.Msg;
import com.obvotix.protobuf.base.MsgHead;
import com.obvotix.utils.Logger;
import com.obvotix.utils.TextUtils;

import java.io.IOException;

public class IMLoginManager extends IMManager {

	private static IMLoginManager inst = new IMLoginManager();

	IMSocketManager						imSocketManager	= IMSocketManager.instance();

	private Logger						logger			= Logger.getLogger(IMLoginManager.class);

	public static IMLoginManager instance() {
		return inst;
	}

	@Override
	public void doOnStart() {}

	@Override
	public void reset() {}

	public IMLoginManager() {
		logger.d("login#creating IMLoginManager");
	}

	/**
	 * Callers learn the result only by reading AppDefault afterwards; the method returns nothing.
	 */
	public void loginMsgServer(String userName, String userPwd) throws Exception {
		// The header carries whatever user id AppDefault holds now; a successful login replaces it
		// with the server's uid.
		MsgHead msgHead = new MsgHead("login_req", AppDefault.DEF_USER_ID);
		Net.login_req login_req = Net.login_req.newBuilder().setPwd(userPwd).setUsername(userName).build();
		Msg msgReq = new Msg(msgHead.getMsgHead(), login_req);

		imSocketManager.sendRequest(msgReq.getMsg(), new Packetlistener() {

			public void onSuccess(Object response) {
				logger.d("---res_suc---", response);
				Log.d("---res_suc---", "suc");
				try {
					Net.msg msgRes = (Net.msg) response;

					if (msgRes != null && TextUtils.isEmpty(msgRes.getErr())) {
						// Login state and AUTO_FLAG are set only for an error-free reply, before
						// its data is parsed; a refused login leaves them as they were.
						AppDefault.IMLOGINSTATE = LoginEvent.UESR_STATES_LOGINED;

						AppDefault.AUTO_FLAG = 1;
						Net.login_res res = Net.login_res.parseFrom(msgRes.getMsgdata());
						AppDefault.DEF_USER_ID = res.getUserinfo().getUid();
						AppDefault.USER_HEAD =res.getUserinfo().getIcon();
						
					}

					// Logged for both error-free and error replies; an error reply changes no
					// AppDefault field.
					logger.d("---login_res---", msgRes);
				} catch (IOException e) {
					logger.d("---login_res_EXCEPTION---", e.toString());
					e.printStackTrace();
					// Returning only ends the callback; fields set before a failed parse stay set.
					return;
				}
			}

			// A failed or timed-out send leaves all AppDefault fields untouched.
			public void onFaild() {
				logger.d("---login_res_FAILD---", "FAILD");
			}

			public void onTimeout() {
				logger.d("---login_res_TIMEOUT---", "TIMEOUT");
			}
		});
	}

}
