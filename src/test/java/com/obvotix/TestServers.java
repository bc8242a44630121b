package com.obvotix;

import com.obvotix.app.AppDefault;
import com.obvotix.imserver.ImServerStub;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.utils.netstatus.NetUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
}
