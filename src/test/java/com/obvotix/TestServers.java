package com.obvotix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.protobuf.GeneratedMessage;
import com.obvotix.app.AppDefault;
import com.obvotix.app.Globals;
import com.obvotix.imserver.ImServerStub;
import com.obvotix.imservice.callback.Packetlistener;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.protobuf.Net;
import com.obvotix.utils.netstatus.NetUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The servers the app talks to in tests: the IM server stand-in from stubs/ on a free loopback port (im.host/im.port
 * point the app at it), and the shop's web host on port 80 of 127.0.0.1 (the hosts file maps its names there: -Dhosts.file=... gives another).
 * Call imServer() before anything loads Globals: its settings are read once.
 */
public final class TestServers {

    private static ImServerStub imServer;
    private static HttpServer web;
    private static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /** The last request body each path received. */
    public static final Map<String, String> received = new ConcurrentHashMap<>();

    private TestServers() {
    }

    public static synchronized ImServerStub imServer() throws IOException {
        if (imServer == null) {
            imServer = new ImServerStub();
            int port = imServer.start(0, "stubs/imserver-users.txt");
            System.setProperty("im.host", "127.0.0.1");
            System.setProperty("im.port", String.valueOf(port));
            System.setProperty("im.image.url", "http://m.shop.example/"); // avatars come from the web host below
        }
        return imServer;
    }

    /**
     * Puts back what the app keeps in statics between tests: the socket, the login state, and the default EventBus
     * (a fresh one: subscribers of earlier tests go, and a main-thread poster stuck on a message Robolectric dropped
     * with the old looper queue is left behind).
     */
    public static void resetApp() throws ReflectiveOperationException {
        IMSocketManager.instance().disconnectMsgServer();
        AppDefault.DEF_USER_ID = 0;
        AppDefault.USER_HEAD = "";
        AppDefault.IMLOGINSTATE = LoginEvent.NONE;
        AppDefault.IMNETSTATE = NetUtils.NetType.NONE;
        AppDefault.AUTO_FLAG = 0;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Serves body at path on http://<shop host>:80; a null body answers 404. */
    public static synchronized void serve(String path, String body) throws IOException {
        serve(path, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized void serve(String path, byte[] body) throws IOException {
        if (web == null) {
            web = HttpServer.create(new InetSocketAddress(InetAddress.getByName("m.shop.example"), 80), 0);
            web.createContext("/", TestServers::answer);
            web.start();
        }
        if (body == null) {
            pages.remove(path);
        } else {
            pages.put(path, body);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = pages.get(path);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Runs the main looper (and its clock) until condition holds, then once more; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle(); // what the threads waited for posted
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Waits until the app has handled all the IM server sent it so far (replies come in order; any user is answered). */
    public static void settle() {
        AtomicBoolean answered = new AtomicBoolean();
        IMSocketManager.instance().sendRequest(Net.msg.newBuilder().setHead(Net.header.newBuilder().setCmd("service_req")).build(),
                new Packetlistener() {
                    @Override
                    public void onSuccess(Object reply) {
                        answered.set(true);
                    }

                    @Override
                    public void onFaild() {
                    }

                    @Override
                    public void onTimeout() {
                    }
                });
        waitUntil(answered::get);
    }

    /** Makes cls the top activity, what ActivityUtil.getTopActivityName reads. */
    public static void top(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, cls);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Another user's client of the IM server: a plain socket speaking the frames (4-byte length + Net.msg). */
    public static final class Peer extends Socket {
        private final DataInputStream in = new DataInputStream(getInputStream());
        private final DataOutputStream out = new DataOutputStream(getOutputStream());
        private final int uid;

        public Peer(String name, String pwd) throws IOException {
            super(Globals.IM_URL, Globals.IM_PORT);
            setSoTimeout(5000);
            Net.msg res = call("login_req", Net.login_req.newBuilder().setUsername(name).setPwd(pwd).build(), "login_res");
            uid = Net.login_res.parseFrom(res.getMsgdata()).getUserinfo().getUid();
        }

        public void send(String cmd, GeneratedMessage body) throws IOException {
            byte[] frame = Net.msg.newBuilder().setHead(Net.header.newBuilder().setCmd(cmd).setUid(uid))
                    .setMsgdata(body.toByteString()).build().toByteArray();
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }

        public Net.msg read() throws IOException {
            return Net.msg.parseFrom(in.readNBytes(in.readInt()));
        }

        /** Sends a request and answers its reply, skipping talks forwarded from others. */
        public Net.msg call(String cmd, GeneratedMessage body, String reply) throws IOException {
            send(cmd, body);
            while (true) {
                Net.msg m = read();
                if (m.getHead().getCmd().equals(reply)
                        && (!reply.equals("talk") || Net.talk.parseFrom(m.getMsgdata()).getFromid() == uid)) {
                    return m;
                }
            }
        }

        /** Sends a talk; answers the msg_id the server stored it under. */
        public int say(int to, String text) throws IOException {
            return Net.talk.parseFrom(call("talk", Net.talk.newBuilder().setType(1).setToid(to).setSay(text).build(), "talk")
                    .getMsgdata()).getMsgId();
        }
    }
}
