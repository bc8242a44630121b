/*
 * Keeps one Netty connection to the message server and matches replies to the requests waiting for
 * them. connectMsgServer builds the bootstrap and a timeout checker on first use, then starts an
 * asynchronous connect. MsgServerHandler reports the outcome through onMsgServerConnected,
 * onConnectMsgServerFail, onMsgServerDisconn and packetDispatch. sendRequest queues a listener per
 * command index, and packetDispatch, checkTimeout and failWaiting remove listeners under the
 * listeners lock and call them after releasing it. The login state in AppDefault decides which
 * EventBus events follow a connect or a disconnect.
 */
package com.obvotix.imservice.manager;

import android.content.Context;

import com.obvotix.app.AppDefault;
import com.obvotix.app.Globals;
import com.obvotix.imservice.callback.Packetlistener;
import com.obvotix.imservice.config.IMBaseCmd;
import com.obvotix.imservice.config.IMCmdEnum;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.SocketEvent;
import com.obvotix.imservice.network.MsgServerHandler;
import com.obvotix.protobuf.Net;
import com.obvotix.utils.Logger;
import com.obvotix.utils.TextUtils;

import de.greenrobot.event.EventBus;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 与消息服务器的长连接。每一帧是4字节大端长度加一个序列化的Net.msg。
 * 请求与回复的cmd在IMCmdEnum中共用一个index，回复交给该index下最早等待的监听，没有监听时（或是别人发来的talk）交给IMPacketDispatcher。
 */
public class IMSocketManager {

	private static IMSocketManager inst = new IMSocketManager();

	/** 请求等待回复的最长时间(毫秒) */
	private static final long PACKET_TIMEOUT = 10000;

	/**
	 * This is the largest frame body the decoder accepts, 1048576 bytes; a longer length field
	 * makes the decoder raise an error.
	 */
	private static final int MAX_FRAME_LENGTH = 1024 * 1024;

	private Logger logger = Logger.getLogger(IMSocketManager.class);

	private Context context;

	private ClientBootstrap bootstrap;

	/**
	 * Read without the object lock, so readers copy it to a local first; another thread may set it
	 * to null between a check and its use.
	 */
	private volatile Channel channel;

	/** 当前连接断开后重新连接 */
	private boolean restart = false;

	private final Map<Integer, LinkedList<Packetlistener>> listeners = new HashMap<Integer, LinkedList<Packetlistener>>();

	private ScheduledExecutorService timeoutChecker;

	public static IMSocketManager instance() {
		return inst;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void triggerEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * 连接消息服务器，结果由MsgServerHandler回调onMsgServerConnected或onConnectMsgServerFail
	 */
	public synchronized void connectMsgServer() {
		if (bootstrap == null) {
			bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setOption("tcpNoDelay", true);
			bootstrap.setOption("keepAlive", true);
			bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
				@Override
				public ChannelPipeline getPipeline() {
					// The decoder reads a 4-byte length at offset 0 and strips it, so the handler
					// gets only message bytes. The prepender adds the length on the way out: a
					// 300-byte message is sent as 4 bytes holding 300, then the 300 bytes.
					return Channels.pipeline(
							new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4),
							new LengthFieldPrepender(4),
							new MsgServerHandler());
				}
			});
			timeoutChecker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "im-packet-timeout");
					thread.setDaemon(true);
					return thread;
				}
			});
			// The first check runs one second after startup, and each later check runs one second
			// after the previous one ends.
			timeoutChecker.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					checkTimeout();
				}
			}, 1, 1, TimeUnit.SECONDS);
		}
		logger.i("socket#connect %s:%d", Globals.IM_URL, Globals.IM_PORT);
		triggerEvent(SocketEvent.CONNECTING_MSG_SERVER);
		// connect returns at once and the channel is stored while still connecting, so
		// isSocketConnect stays false until the connection completes.
		channel = bootstrap.connect(new InetSocketAddress(Globals.IM_URL, Globals.IM_PORT)).getChannel();
	}

	public boolean isSocketConnect() {
		Channel c = channel;
		return c != null && c.isConnected();
	}

	/**
	 * 重新连接：已连接时先断开，断开后再连接
	 */
	public synchronized void onRestart() {
		logger.i("socket#onRestart");
		// When connected, closing only sets up the restart. The new connection is opened by
		// onMsgServerDisconn, which sees restart set.
		if (isSocketConnect()) {
			restart = true;
			channel.close();
			return;
		}
		// A channel that is still pending is closed and then replaced. Its later close report no
		// longer matches channel, so onMsgServerDisconn(Channel) ignores it.
		if (channel != null) {
			channel.close();
		}
		connectMsgServer();
	}

	/**
	 * 主动断开连接，不再重连
	 */
	public synchronized void disconnectMsgServer() {
		logger.i("socket#disconnectMsgServer");
		restart = false;
		Channel c = channel;
		// channel is cleared before closing, so this channel's close report matches nothing and
		// cannot trigger kick events or a reconnect.
		channel = null;
		if (c != null) {
			c.close();
		}
		failWaiting();
	}

	/**
	 * 连接成功（由MsgServerHandler调用），按登录状态通知需要重新登录的界面
	 */
	public synchronized void onMsgServerConnected() {
		logger.i("socket#onMsgServerConnected");
		triggerEvent(SocketEvent.CONNECT_MSG_SERVER_SUCCESS);
		if (AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_KICKED) {
			triggerEvent(LoginEvent.USER_STATES_RELOGIN);
		} else if (AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_LOGOUT_BY_USER) {
			triggerEvent(LoginEvent.USER_STATES_LOGIN_BY_LOGOUT);
		} else if (AppDefault.IMLOGINSTATE == LoginEvent.UESR_STATES_LOGINED) {
			triggerEvent(LoginEvent.USER_STATES_SWITCH_NET_BY_USER);
			triggerEvent(SocketEvent.USER_STATE_RELOGIN);
		}
	}

	/**
	 * 连接断开，或要求断开当前连接
	 */
	public synchronized void onMsgServerDisconn() {
		logger.i("socket#onMsgServerDisconn");
		Channel c = channel;
		// Returns when there is no current channel, so the same disconnection is torn down only
		// once.
		if (c == null) {
			return;
		}
		channel = null;
		c.close();
		failWaiting();
		if (AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_KICKED) {
			triggerEvent(LoginEvent.USER_STATES_KICKED);
			triggerEvent(LoginEvent.UESR_STATES_RECONNCET_BY_KICKED);
		}
		if (restart) {
			restart = false;
			connectMsgServer();
		}
	}

	/**
	 * 某条连接断开（由MsgServerHandler调用）：已被新连接取代的旧连接不影响当前连接
	 */
	public synchronized void onMsgServerDisconn(Channel closed) {
		if (closed == channel) {
			onMsgServerDisconn();
		}
	}

	/**
	 * 连接已断开，等待回复的请求都不会再有回复：回调onFaild
	 */
	private void failWaiting() {
		List<Packetlistener> waiting = new ArrayList<Packetlistener>();
		// Listeners are copied out and the map is cleared under the lock; onFaild then runs
		// without the lock.
		synchronized (listeners) {
			for (LinkedList<Packetlistener> queue : listeners.values()) {
				waiting.addAll(queue);
			}
			listeners.clear();
		}
		for (Packetlistener listener : waiting) {
			listener.onFaild();
		}
	}

	public void onConnectMsgServerFail() {
		logger.i("socket#onConnectMsgServerFail");
		triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
	}

	/**
	 * 发送请求，未连接时直接回调onFaild
	 */
	public void sendRequest(Net.msg msg, Packetlistener listener) {
		Channel c = channel;
		if (c == null || !c.isConnected()) {
			listener.onFaild();
			return;
		}
		int index = IMCmdEnum.getIndex(msg.getHead().getCmd());
		// The listener is queued before the write, so a fast reply still finds it. Replies are
		// matched in send order: with requests A then B of one index, the first reply goes to A.
		synchronized (listeners) {
			LinkedList<Packetlistener> queue = listeners.get(index);
			if (queue == null) {
				queue = new LinkedList<Packetlistener>();
				listeners.put(index, queue);
			}
			queue.add(listener);
		}
		c.write(ChannelBuffers.wrappedBuffer(msg.toByteArray()));
	}

	/**
	 * 收到一帧数据（由MsgServerHandler调用）
	 */
	public void packetDispatch(ChannelBuffer buffer) {
		byte[] bytes = new byte[buffer.readableBytes()];
		buffer.readBytes(bytes);
		Net.msg msg;
		boolean fromOther;
		try {
			msg = Net.msg.parseFrom(bytes);
			// 别人发来的talk与自己talk的回复同cmd，不是等待中请求的回复
			fromOther = IMBaseCmd.IM_MSG_REC.equals(msg.getHead().getCmd()) && TextUtils.isEmpty(msg.getErr())
					&& Net.talk.parseFrom(msg.getMsgdata()).getFromid() != AppDefault.DEF_USER_ID;
		} catch (IOException e) {
			// A frame that fails to parse, whether as a message or as the inner talk, is dropped,
			// and no listener is removed.
			logger.e("socket#packetDispatch parse failed:%s", e.toString());
			return;
		}
		int index = IMCmdEnum.getIndex(msg.getHead().getCmd());
		Packetlistener listener = null;
		synchronized (listeners) {
			LinkedList<Packetlistener> queue = listeners.get(index);
			// Example: with DEF_USER_ID 5, a talk whose fromid is 7 counts as fromOther and goes
			// to IMPacketDispatcher even while the user's own talk awaits a reply. A talk with
			// fromid 5 takes the oldest waiting listener.
			if (queue != null && !fromOther) {
				listener = queue.poll();
			}
		}
		if (listener != null) {
			listener.onSuccess(msg);
		} else {
			IMPacketDispatcher.dispatch(msg);
		}
	}

	private void checkTimeout() {
		long now = System.currentTimeMillis();
		List<Packetlistener> expired = new ArrayList<Packetlistener>();
		synchronized (listeners) {
			for (LinkedList<Packetlistener> queue : listeners.values()) {
				Iterator<Packetlistener> it = queue.iterator();
				while (it.hasNext()) {
					Packetlistener listener = it.next();
					// The age must be strictly over 10000 ms. With checks a second apart, a
					// listener times out about 10 to 11 seconds after it was created.
					if (now - listener.getCreateTime() > PACKET_TIMEOUT) {
						it.remove();
						expired.add(listener);
					}
				}
			}
		}
		for (Packetlistener listener : expired) {
			listener.onTimeout();
		}
	}
}
