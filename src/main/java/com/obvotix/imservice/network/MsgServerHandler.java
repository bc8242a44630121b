/*
 * Netty 3 upstream handler for the message-server channel that hands connection lifecycle and
 * inbound data to IMSocketManager. A connect notifies the socket manager. A disconnect may post
 * sticky EventBus events, chosen by the global AppDefault.IMLOGINSTATE and a stored preference,
 * then informs the socket and heartbeat managers in that order. Received buffers go to
 * packetDispatch. Exceptions on an absent or unconnected channel are reported as a failed connect.
 */
package com.obvotix.imservice.network;

import android.util.Log;

import com.obvotix.app.AppDefault;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.SocketEvent;
import com.obvotix.imservice.manager.IMHeartBeatManager;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.utils.Logger;
import com.obvotix.utils.SpUtil;
import com.obvotix.utils.TextUtils;

import de.greenrobot.event.EventBus;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class MsgServerHandler extends SimpleChannelHandler {
    private Logger logger = Logger.getLogger(MsgServerHandler.class);
    /**
     * Built when the handler is constructed from IMSocketManager's context, so the manager must
     * already hold a context by then.
     */
    private SpUtil spUtil = new SpUtil(IMSocketManager.instance().getContext(), "userInfo");

    /**
     * Sticky posting keeps the last event of this type, so subscribers that register later still
     * receive it.
     */
    public void triggerEvent(SocketEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public void triggerEvent(LoginEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        logger.d("channel#channelConnected");
        Log.e("--------channel-----", "connected");
        IMSocketManager.instance().onMsgServerConnected();
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        logger.d("channel#channelDisconnected");
        Log.e("--------channel-----", "disconnected");
        super.channelDisconnected(ctx, e);
        // Only a drop while logged in is announced as a server disconnect.
        if (AppDefault.IMLOGINSTATE == LoginEvent.UESR_STATES_LOGINED)
            triggerEvent(SocketEvent.MSG_SERVER_DISCONNECTED);
        // In the logged-out state with an empty fMallState preference, the drop is reported as a
        // user-initiated logout instead.
        if (AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_LOGINOUT
                && TextUtils.isEmpty(spUtil.getString("fMallState"))) {
            triggerEvent(LoginEvent.USER_STATES_LOGOUT_BY_USER);
        }
        // These run whatever the login state, so socket cleanup and heartbeat stop happen on every
        // disconnect.
        IMSocketManager.instance().onMsgServerDisconn(ctx.getChannel());
        IMHeartBeatManager.instance().onMsgServerDisconn();

    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        super.messageReceived(ctx, e);
        logger.d("channel#messageReceived");
        // The cast needs earlier pipeline handlers to deliver ChannelBuffer messages; any other
        // type throws ClassCastException.
        ChannelBuffer buff = (ChannelBuffer) e.getMessage();
        if (null != buff) {
            IMSocketManager.instance().packetDispatch(buff);
        }
    }

    @Override
    public void writeRequested(ChannelHandlerContext ctx, MessageEvent evt) {
        // Writes are forwarded downstream unchanged.
        ctx.sendDownstream(evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        super.exceptionCaught(ctx, e);
        // A missing or not-yet-connected channel means the connect attempt failed; exceptions on a
        // live channel are only logged.
        if (e.getChannel() == null) {
            IMSocketManager.instance().onConnectMsgServerFail();
        } else {
            if (!e.getChannel().isConnected()) {
                IMSocketManager.instance().onConnectMsgServerFail();
            }
        }
        logger.e("channel#[网络异常了]exceptionCaught:%s", e.getCause().toString());
    }


}
