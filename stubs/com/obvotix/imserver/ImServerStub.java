/*
 * Stand-in for the IM message server (a server that can't be had): a small in-memory server
 * speaking the app's frames (4-byte big-endian length + one serialized Net.msg) over Netty 3.
 * Users come from a users file (stubs/imserver-users.txt); talks live in memory until stop().
 * Run: java com.obvotix.imserver.ImServerStub <port> <users file>, or start(port, usersFile)/stop()
 * in-process.
 */
package com.obvotix.imserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.obvotix.protobuf.Net;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ImServerStub {

    /** Result codes as the app's IMBaseEroCode has them. */
    static final int KICK = 102, NOEXIST = 103, PWD = 104, NOLOGIN = 106;

    static class User {
        int uid;
        String username, password, nickname, icon;
    }

    static class Stored {
        Net.talk talk;
        boolean unread;
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Channel> online = new HashMap<Integer, Channel>();
    /** talks of each pair of users, by msg_id (1, 2, 3 ... within the pair) */
    private final Map<String, List<Stored>> chats = new HashMap<String, List<Stored>>();
    private ServerBootstrap bootstrap;
    private ChannelGroup channels;

    public static void main(String[] args) throws IOException {
        int port = new ImServerStub().start(Integer.parseInt(args[0]), args[1]);
        System.out.println("ImServerStub listening on port " + port);
    }

    /** Loads the users and listens on the port (0: any free port); returns the port bound. */
    public synchronized int start(int port, String usersFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            User u = new User();
            u.uid = Integer.parseInt(f[0].trim());
            u.username = f[1].trim();
            u.password = f[2].trim();
            u.nickname = f[3].trim();
            u.icon = f[4].trim();
            users.put(u.uid, u);
        }
        channels = new DefaultChannelGroup("im-stub");
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, 0, 4),
                        new LengthFieldPrepender(4), new Handler());
            }
        });
        Channel server = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
        channels.add(server);
        return ((InetSocketAddress) server.getLocalAddress()).getPort();
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
        synchronized (this) {
            users.clear();
            online.clear();
            chats.clear();
        }
    }

    class Handler extends SimpleChannelUpstreamHandler {
        @Override
        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            synchronized (ImServerStub.this) {
                Integer uid = (Integer) e.getChannel().getAttachment();
                if (uid != null && online.get(uid) == e.getChannel()) {
                    online.remove(uid);
                }
            }
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws IOException {
            ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            handle(e.getChannel(), Net.msg.parseFrom(bytes));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getChannel().close();
        }
    }

    synchronized void handle(Channel ch, Net.msg req) throws IOException {
        String cmd = req.getHead().getCmd();
        ByteString data = req.getMsgdata();
        Integer me = (Integer) ch.getAttachment();
        if (cmd.equals("login_req")) {
            login(ch, req, Net.login_req.parseFrom(data));
            return;
        }
        String resCmd = cmd.equals("talk") ? "talk" : cmd.equals("getchats") ? "getchats_res"
                : cmd.replaceAll("_req$", "") + "_res";
        if (me == null) {
            send(ch, req, resCmd, null, NOLOGIN, "not logged in");
        } else if (cmd.equals("get_user_info_req")) {
            Net.get_user_info_req r = Net.get_user_info_req.parseFrom(data);
            User u = findUser(r.getUid(), r.getType() == 1);
            if (u == null) {
                send(ch, req, resCmd, null, NOEXIST, "user not exist");
            } else {
                send(ch, req, resCmd, info(u), 0, "");
            }
        } else if (cmd.equals("talk")) {
            talk(ch, req, me, Net.talk.parseFrom(data));
        } else if (cmd.equals("getchats")) {
            Net.getchats r = Net.getchats.parseFrom(data);
            List<Stored> all = pair(me, r.getTheotherid());
            int from = r.getStartjessionid() == 0 ? Math.max(0, all.size() - r.getCount())
                    : r.getStartjessionid() - 1;
            Net.getchats_res.Builder res = Net.getchats_res.newBuilder();
            for (int i = Math.max(0, from); i < all.size() && i < from + r.getCount(); i++) {
                res.addChats(all.get(i).talk);
            }
            send(ch, req, resCmd, res.build(), 0, "");
        } else if (cmd.equals("offline_msg_get_req")) {
            Map<Integer, Net.offline_msg_get_res.chat.Builder> bySender =
                    new LinkedHashMap<Integer, Net.offline_msg_get_res.chat.Builder>();
            for (List<Stored> list : chats.values()) {
                for (Stored s : list) {
                    if (s.unread && s.talk.getToid() == me) {
                        Net.offline_msg_get_res.chat.Builder c = bySender.get(s.talk.getFromid());
                        if (c == null) {
                            c = Net.offline_msg_get_res.chat.newBuilder().setUid(s.talk.getFromid());
                            bySender.put(s.talk.getFromid(), c);
                        }
                        c.setCount(c.getCount() + 1).setLastChat(s.talk);
                    }
                }
            }
            Net.offline_msg_get_res.Builder res = Net.offline_msg_get_res.newBuilder();
            for (Net.offline_msg_get_res.chat.Builder c : bySender.values()) {
                res.addChatList(c);
            }
            send(ch, req, resCmd, res.build(), 0, "");
        } else if (cmd.equals("contacts_get_by_list_name_req")) {
            Net.contacts_get_by_list_name_res.Builder res = Net.contacts_get_by_list_name_res.newBuilder();
            for (User u : users.values()) {
                if (u.uid != me && !pair(me, u.uid).isEmpty()) {
                    res.addUserList(info(u));
                }
            }
            send(ch, req, resCmd, res.build(), 0, "");
        } else if (cmd.equals("clear_unread_msg_req")) {
            Net.clear_unread_msg_req r = Net.clear_unread_msg_req.parseFrom(data);
            for (Stored s : pair(me, r.getToid())) {
                if (s.talk.getToid() == me) {
                    s.unread = false;
                }
            }
            send(ch, req, resCmd, null, 0, "");
        } else if (cmd.equals("service_req")) {
            send(ch, req, resCmd, null, 0, "");
        }
    }

    private void login(Channel ch, Net.msg req, Net.login_req r) {
        User u = findUser(r.getUsername(), true);
        if (u == null) {
            send(ch, req, "login_res", null, NOEXIST, "user not exist");
            return;
        }
        if (!u.password.equals(r.getPwd())) {
            send(ch, req, "login_res", null, PWD, "wrong password");
            return;
        }
        Channel old = online.get(u.uid);
        if (old != null && old != ch) {
            old.setAttachment(null);
            send(old, req, "kick", null, KICK, "logged in elsewhere").addListener(ChannelFutureListener.CLOSE);
        }
        Integer before = (Integer) ch.getAttachment();
        if (before != null && online.get(before) == ch) {
            online.remove(before);
        }
        ch.setAttachment(u.uid);
        online.put(u.uid, ch);
        send(ch, req, "login_res", Net.login_res.newBuilder().setUserinfo(info(u)).build(), 0, "");
    }

    private void talk(Channel ch, Net.msg req, int me, Net.talk r) {
        if (!users.containsKey(r.getToid())) {
            send(ch, req, "talk", null, NOEXIST, "user not exist");
            return;
        }
        List<Stored> list = pair(me, r.getToid());
        Stored s = new Stored();
        s.talk = r.toBuilder().setFromid(me).setMsgId(list.size() + 1)
                .setMsgTime((int) (System.currentTimeMillis() / 1000)).build();
        list.add(s);
        send(ch, req, "talk", s.talk, 0, "");
        Channel to = online.get(r.getToid());
        if (to != null && to != ch) {
            send(to, req, "talk", s.talk, 0, "");
        } else {
            s.unread = r.getToid() != me;
        }
    }

    /** By uid; byName also resolves a username (get_user_info type 1 and login). */
    private User findUser(String key, boolean byName) {
        if (byName) {
            for (User u : users.values()) {
                if (u.username.equals(key)) {
                    return u;
                }
            }
        }
        try {
            return users.get(Integer.parseInt(key.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Stored> pair(int a, int b) {
        String key = Math.min(a, b) + ":" + Math.max(a, b);
        List<Stored> list = chats.get(key);
        if (list == null) {
            list = new ArrayList<Stored>();
            chats.put(key, list);
        }
        return list;
    }

    private static Net.get_user_info_res info(User u) {
        return Net.get_user_info_res.newBuilder().setUid(u.uid).setNickname(u.nickname).setIcon(u.icon).build();
    }

    private org.jboss.netty.channel.ChannelFuture send(Channel ch, Net.msg req, String cmd, GeneratedMessage body,
            int code, String err) {
        Integer uid = (Integer) ch.getAttachment();
        Net.header head = Net.header.newBuilder().setCmd(cmd).setSession(req.getHead().getSession())
                .setUid(uid == null ? 0 : uid).build();
        Net.msg.Builder msg = Net.msg.newBuilder().setHead(head).setCode(code).setErr(err)
                .setTimestamp(System.currentTimeMillis() / 1000);
        if (body != null) {
            msg.setMsgdata(body.toByteString());
        }
        return ch.write(ChannelBuffers.wrappedBuffer(msg.build().toByteArray()));
    }
}
