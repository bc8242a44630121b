/*
 * Drives the app's IM socket, login, message, contact and dispatch classes against a live IM
 * server and checks connecting, login and kick handling, message delivery, history paging, offline
 * counts, contacts, reply matching and protobuf conversion. The test object registers on the
 * default EventBus and keeps every event posted to it in a thread-safe list, which tests poll with
 * waitUntil rather than blocking on callbacks. Requests go through the singleton managers with Got
 * or Probe listeners that store the outcome in a volatile field read on the test thread. Around
 * each test, TestServers.resetApp runs and the MessageItemModel table is emptied, so each test
 * starts from the same local state.
 */
package com.obvotix.imservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvotix.TestServers.waitUntil;
import static org.robolectric.Shadows.shadowOf;


import com.obvotix.TestServers;
import com.obvotix.TestServers.Peer;
import com.obvotix.app.AppDefault;
import com.obvotix.app.result.IResult;
import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.imservice.callback.Packetlistener;
import com.obvotix.imservice.config.IMCmdEnum;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.MessageEvent;
import com.obvotix.imservice.event.PriorityEvent;
import com.obvotix.imservice.event.SocketEvent;
import com.obvotix.imservice.manager.IMContactManager;
import com.obvotix.imservice.manager.IMLoginManager;
import com.obvotix.imservice.manager.IMMessageManager;
import com.obvotix.imservice.manager.IMPacketDispatcher;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.imservice.service.IMService;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.protobuf.Net;
import com.obvotix.protobuf.helper.ProtoBuf2JavaBean;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.ui.activity.MainMsgListActivity;
import com.obvotix.utils.Md5Util;
import com.obvotix.utils.data.DataContext;

import de.greenrobot.event.EventBus;

import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 1, 8, 9 and the IM requests of 11-15, through the app's IM classes against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImServiceTest {

    @BeforeClass
    public static void servers() throws IOException {
        // Started once for the class; the same call also returns the object that
        // talkFromAnotherUserWhileOwnSendWaitsIsIncoming locks on.
        TestServers.imServer();
    }

    /**
     * test5 logs in with this MD5 hash while buyer and seller use plain text, so the hash is what
     * the server accepts for test5.
     */
    private static final String TEST5_PWD = Md5Util.getMD5("123456");
    /**
     * Events arrive on other threads while the test thread streams over the list; a
     * CopyOnWriteArrayList lets both happen without a ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final IMSocketManager socket = IMSocketManager.instance();

    /**
     * greenrobot EventBus matches an onEvent(Object) handler to every posted type, so SocketEvent,
     * LoginEvent, MessageEvent and PriorityEvent values all land here.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestServers.resetApp();
        new DataContext().deleteForAll(MessageItemModel.class);
        // Registered last, so the list holds only events posted after the reset and the table
        // wipe.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        TestServers.resetApp();
        // getTargetId sets this static, so it is zeroed to keep one test's chat partner out of the
        // next.
        ChatFragmentActivity.OtherId = 0;
        new DataContext().deleteForAll(MessageItemModel.class);
    }

    @Test
    public void job1_serviceConnectsOnStart() {
        connect();
        socket.disconnectMsgServer(); // a link closed just before the service starts must not take the new one down
        // Cleared so that the wait below can only be met by the connection the new service makes.
        events.clear();
        // Creating the service is what opens the link; no connect call is made here.
        Robolectric.buildService(IMService.class).create();
        waitUntil(() -> events.contains(SocketEvent.CONNECT_MSG_SERVER_SUCCESS));
        assertTrue(socket.isSocketConnect());
        // Logging in over the new link shows that it carries requests and replies.
        login("test5", TEST5_PWD, 1001);
    }

    @Test
    public void job9_secondLoginKicksThisOneAndLoggingInAgainWorks() throws Exception {
        login("test5", TEST5_PWD, 1001);
        // A second session for the same account makes the server kick the app's session.
        try (Peer other = new Peer("test5", TEST5_PWD)) {
            waitUntil(() -> events.contains(LoginEvent.USER_STATES_KICKED));
            assertEquals(LoginEvent.USER_STATES_KICKED, AppDefault.IMLOGINSTATE);
            assertFalse(socket.isSocketConnect());
            socket.onRestart(); // what the screens' "log in again" does
            waitUntil(() -> events.contains(LoginEvent.USER_STATES_RELOGIN));
            // Sent only after the RELOGIN event, when the link is up again.
            IMLoginManager.instance().loginMsgServer("test5", TEST5_PWD);
            waitUntil(() -> AppDefault.IMLOGINSTATE == LoginEvent.UESR_STATES_LOGINED);
            // The Peer's next packet carries code 102, the code
            // kickCodeMarksKickedAndOnlyPlainTalksAreTaken shows marks a session as kicked.
            assertEquals(102, other.read().getCode()); // the other client is kicked in turn
        }
    }

    @Test
    public void job8_restartWhileLoggedInReconnectsAndAsksToLogInAgain() throws Exception {
        login("buyer", "buyer123", 1002);
        events.clear();
        // A restart while logged in must post both a LoginEvent and a SocketEvent; since the
        // LoginEvent is checked just after the wait, it must already have been posted.
        socket.onRestart();
        waitUntil(() -> events.contains(SocketEvent.USER_STATE_RELOGIN));
        assertTrue(events.contains(LoginEvent.USER_STATES_SWITCH_NET_BY_USER));
        assertTrue(socket.isSocketConnect());
        IMLoginManager.instance().loginMsgServer("buyer", "buyer123"); // MainActivity's answer to the switch
        Got<Net.get_user_info_res> info = new Got<>();
        IMMessageManager.instance().getUserInfo("1003", info); // the server answers logged-in users only
        // A nickname coming back shows that the login after the restart was accepted.
        assertEquals("Seller", info.await().getNickname());
    }

    @Test
    public void loginTakesUserFromServerAndRefusedLoginLeavesState() throws Exception {
        connect();
        AppDefault.IMLOGINSTATE = LoginEvent.USER_STATES_KICKED; // logging in again after a kick
        IMLoginManager.instance().loginMsgServer("buyer", "wrong");
        // Lets the refusal arrive and be handled before the checks below.
        TestServers.settle();
        // A refused login changes nothing: the state stays kicked and the auto-login flag, user id
        // and head stay at their reset values.
        assertEquals(LoginEvent.USER_STATES_KICKED, AppDefault.IMLOGINSTATE);
        assertEquals(0, AppDefault.AUTO_FLAG);
        assertEquals(0, AppDefault.DEF_USER_ID);
        assertEquals("", AppDefault.USER_HEAD);
        login("buyer", "buyer123", 1002);
        // The head path comes from the server's login reply.
        assertEquals("head/1002.png", AppDefault.USER_HEAD);
    }

    @Test
    public void sentMessageReachesTheOtherUserAndTheirReplyIsStored() throws Exception {
        login("buyer", "buyer123", 1002);
        try (Peer seller = new Peer("seller", "seller123")) {
            Got<Net.talk> sent = new Got<>();
            // The listener receives the stored talk, carrying the msgId the server assigned.
            IMMessageManager.instance().sendMessage("hello seller", 1002, 1003, sent);
            Net.talk stored = sent.await();
            assertTrue(stored.getMsgId() > 0);
            // The forwarded packet's msgdata is a serialized talk; a matching msgId shows it is
            // the same stored message.
            Net.talk forwarded = Net.talk.parseFrom(seller.read().getMsgdata());
            assertEquals(stored.getMsgId(), forwarded.getMsgId());
            assertEquals("hello seller", forwarded.getSay());

            // The seller leaves fromid unset; the message is still filed under the pair (1002,
            // 1003) below.
            seller.send("talk", Net.talk.newBuilder().setType(1).setToid(1002).setSay("hi buyer").build());
            waitUntil(() -> events.stream().anyMatch(e -> e instanceof PriorityEvent
                    && "hi buyer".equals(((Net.talk) ((PriorityEvent) e).object).getSay())));
            // The row is keyed by own id first and then the other user's id.
            waitUntil(() -> {
                MessageItemModel row = MessageItemDbHelper.getMessage(1002, 1003);
                return row != null && "hi buyer".equals(row.getSay());
            });
        }
    }

    @Test
    public void talkFromAnotherUserWhileOwnSendWaitsIsIncoming() throws Exception {
        login("buyer", "buyer123", 1002);
        TestServers.top(MainMsgListActivity.class); // what the incoming path asks before notifying
        Got<Net.talk> sent = new Got<>();
        Net.talk other = Net.talk.newBuilder().setType(1).setFromid(1001).setToid(1002).setSay("from test5").setMsgId(1).build();
        synchronized (TestServers.imServer()) { // the server answers the send only after this block
            IMMessageManager.instance().sendMessage("crossing?", 1002, 1003, sent);
            // The other user's talk is fed straight into packetDispatch as a raw packet while the
            // send still waits for its reply, so it must not be taken as that reply.
            socket.packetDispatch(ChannelBuffers.wrappedBuffer(
                    request("talk").toBuilder().setMsgdata(other.toByteString()).build().toByteArray()));
        }
        // The send still gets its own reply, the other talk is posted as a PriorityEvent, and it
        // is stored under the sender 1001.
        assertEquals("crossing?", sent.await().getSay());
        assertTrue(events.stream().anyMatch(e -> e instanceof PriorityEvent && other.equals(((PriorityEvent) e).object)));
        assertEquals("from test5", MessageItemDbHelper.getMessage(1002, 1001).getSay());
    }

    @Test
    public void historyComesInPagesOfAtMostTen() throws Exception {
        login("test5", TEST5_PWD, 1001);
        Got<Net.talk> last = null;
        // Eleven sends, m0 to m10; awaiting only the last relies on the server answering them in
        // order.
        for (int i = 0; i < 11; i++) {
            last = new Got<>();
            IMMessageManager.instance().sendMessage("m" + i, 1001, 1003, last);
        }
        int newest = last.await().getMsgId();
        Got<Net.getchats_res> latest = new Got<>();
        // Start 0 asks for the newest page; 25 are asked for but only ten come back, oldest first,
        // so m10 is last.
        IMMessageManager.instance().getchats(1001, 1003, 0, 25, latest);
        List<Net.talk> page = latest.await().getChatsList();
        assertEquals(10, page.size());
        assertEquals("m10", page.get(9).getSay());
        Got<Net.getchats_res> older = new Got<>();
        // If m10 got msgId 50, then newest - 10 is 40, the id of m0, and a page of two starting
        // there holds m0 and m1.
        IMMessageManager.instance().getchats(1001, 1003, newest - 10, 2, older); // a page starts at its first msg_id
        assertEquals(newest - 10, older.await().getChats(0).getMsgId());
        // await has already returned, so value can be read directly.
        assertEquals("m1", older.value.getChats(1).getSay());
    }

    @Test
    public void offlineMessagesAreStoredAndClearingUnreadEmptiesThem() throws Exception {
        login("buyer", "buyer123", 1002);
        // Clearing first removes unread counts left by earlier tests, so the count below is
        // exactly the two messages sent here.
        IMMessageManager.instance().clearUnreadMsg(1002, 1003);
        login("test5", TEST5_PWD, 1001); // buyer is offline now
        try (Peer seller = new Peer("seller", "seller123")) {
            for (String say : new String[] {"while away 1", "while away 2"}) {
                seller.send("talk", Net.talk.newBuilder().setType(1).setToid(1002).setSay(say).build());
                // Reading the reply to each send ensures both are stored before the Peer closes.
                seller.read();
            }
        }
        login("buyer", "buyer123", 1002);
        // The result comes as a MessageEvent, not through a listener, which is why offlineFrom
        // reads the event list.
        IMMessageManager.instance().getOfflineChats(1002);
        MessageItemModel fromSeller = offlineFrom(1003);
        assertEquals(2, fromSeller.getCount());
        assertEquals("while away 2", fromSeller.getSay());
        // The last offline message is also written to the local table.
        assertEquals("while away 2", MessageItemDbHelper.getMessage(1002, 1003).getSay());

        IMMessageManager.instance().clearUnreadMsg(1002, 1003);
        IMMessageManager.instance().getOfflineChats(1002);
        // Once unread messages are cleared, a new fetch has no row for the seller.
        assertNull(offlineFrom(1003));
    }

    @Test
    public void recentContactsUserInfoAndCustomerService() throws Exception {
        login("test5", TEST5_PWD, 1001);
        Got<Net.talk> sent = new Got<>();
        // A message sent to buyer makes buyer a recent contact of test5.
        IMMessageManager.instance().sendMessage("hi", 1001, 1002, sent);
        sent.await();
        Got<Net.contacts_get_by_list_name_res> contacts = new Got<>();
        IMContactManager.instance().getRecentContacts(1001, contacts);
        assertTrue(contacts.await().getUserListList().stream().anyMatch(u -> u.getUid() == 1002 && "Buyer".equals(u.getNickname())));

        IMMessageManager.instance().customerTalkReq(1001); // its reply must not reach the next request's listener
        Got<Net.get_user_info_res> info = new Got<>();
        IMMessageManager.instance().getUserInfo("1003", info);
        assertEquals("head/1003.png", info.await().getIcon());

        Got<Boolean> found = new Got<>();
        IMMessageManager.instance().getTargetId("seller", found); // a chat opened by user name
        assertTrue(found.await());
        // A successful lookup also stores the found uid in the static
        // ChatFragmentActivity.OtherId.
        assertEquals(1003, ChatFragmentActivity.OtherId);
        Got<Boolean> missing = new Got<>();
        IMMessageManager.instance().getTargetId("nobody", missing);
        assertFalse(missing.await());
    }

    @Test
    public void requestsAreAnsweredByIndexFailWhenDisconnectedOrCutAndTimeOut() {
        for (String[] pair : new String[][] {{"login_req", "login_res"}, {"get_user_info_req", "get_user_info_res"},
                {"getchats", "getchats_res"}, {"offline_msg_get_req", "offline_msg_get_res"},
                {"contacts_get_by_list_name_req", "contacts_get_by_list_name_res"},
                {"clear_unread_msg_req", "clear_unread_msg_res"}, {"service_req", "service_res"}}) {
            // Replies are matched to waiting listeners by the index their command shares with the
            // request; the request name is passed as the message so a failure names the pair.
            assertEquals(pair[0], IMCmdEnum.getIndex(pair[0]), IMCmdEnum.getIndex(pair[1]));
        }
        // A pushed command such as kick has no index, so no listener waits for it.
        assertEquals(-1, IMCmdEnum.getIndex("kick"));

        socket.disconnectMsgServer();
        Probe offline = new Probe(System.currentTimeMillis());
        socket.sendRequest(request("service_req"), offline);
        // No wait is used: with the link down, the send fails before returning.
        assertEquals("faild", offline.result);

        login("buyer", "buyer123", 1002);
        Got<Net.get_user_info_res> first = new Got<>();
        Got<Net.get_user_info_res> second = new Got<>();
        IMMessageManager.instance().getUserInfo("1001", first);
        IMMessageManager.instance().getUserInfo("1003", second);
        assertEquals(1001, first.await().getUid()); // the oldest listener on an index gets the first reply
        assertEquals(1003, second.await().getUid());

        Probe unanswered = new Probe(System.currentTimeMillis() - 60_000); // sent "a minute ago": past the timeout
        // Nothing answers unknown_req, so this Probe can only end by the timeout check, which
        // compares getCreateTime with the current time.
        socket.sendRequest(request("unknown_req"), unanswered);
        waitUntil(() -> "timeout".equals(unanswered.result));

        Probe cut = new Probe(System.currentTimeMillis()); // waiting when the link goes down: no reply can come
        socket.sendRequest(request("unknown_req"), cut);
        // Dropping the link must fail the listener still waiting on the previous request.
        socket.onRestart();
        waitUntil(() -> "faild".equals(cut.result));
    }

    @Test
    public void kickCodeMarksKickedAndOnlyPlainTalksAreTaken() {
        // Set directly; the packets below go to the dispatcher without any connection.
        AppDefault.IMLOGINSTATE = LoginEvent.UESR_STATES_LOGINED;
        // Code 101 leaves the state alone; only 102 marks the session kicked.
        IMPacketDispatcher.dispatch(request("kick").toBuilder().setCode(101).build());
        assertEquals(LoginEvent.UESR_STATES_LOGINED, AppDefault.IMLOGINSTATE);
        IMPacketDispatcher.dispatch(request("kick").toBuilder().setCode(102).build());
        assertEquals(LoginEvent.USER_STATES_KICKED, AppDefault.IMLOGINSTATE);

        // A talk with subtype 1 is not taken: nothing is posted and nothing is stored.
        Net.talk system = Net.talk.newBuilder().setType(1).setSubtype(1).setFromid(1003).setToid(1002).setSay("sys").build();
        IMPacketDispatcher.dispatch(request("talk").toBuilder().setMsgdata(system.toByteString()).build());
        assertTrue(events.stream().noneMatch(e -> e instanceof PriorityEvent));
        assertNull(MessageItemDbHelper.getMessage(1002, 1003));
    }

    @Test
    public void converterRules() {
        // The converters fill in the current user as the receiving side, so it must be set first.
        AppDefault.DEF_USER_ID = 1002;
        Net.talk talk = Net.talk.newBuilder().setType(1).setFromid(1003).setToid(1002).setSay("x").setMsgId(7).setMsgTime(100).build();
        Net.offline_msg_get_res offline = Net.offline_msg_get_res.newBuilder().addChatList(
                Net.offline_msg_get_res.chat.newBuilder().setUid(1003).setCount(4).setLastChat(talk)).build();
        MessageItemModel row = ProtoBuf2JavaBean.getMessageItemModel(offline).get(0);
        // Joining all fields into one string lets a single failure show every field at once.
        assertEquals("1003>1002 n4 #7 t100 x", row.getSendUserId() + ">" + row.getToId() + " n" + row.getCount()
                + " #" + row.getMessageId() + " t" + row.getTime() + " " + row.getSay());
        assertEquals(4, ProtoBuf2JavaBean.getOfflineMsgResEntityList(offline).get(0).getCount());
        assertEquals("x", ProtoBuf2JavaBean.getOfflineMsgResEntityList(offline).get(0).getList().getSay());
        // A null response gives an empty list rather than throwing.
        assertTrue(ProtoBuf2JavaBean.getMessageItemModel((Net.offline_msg_get_res) null).isEmpty());

        Net.contacts_get_by_list_name_res contacts = Net.contacts_get_by_list_name_res.newBuilder().addUserList(
                Net.get_user_info_res.newBuilder().setUid(1003).setNickname("Seller").setIcon("h.png")).build();
        row = ProtoBuf2JavaBean.getMessageItemModel(contacts).get(0);
        // A contact becomes a row sent by the contact to the current user.
        assertEquals("1003>1002 Seller h.png", row.getSendUserId() + ">" + row.getToId() + " " + row.getSendName() + " " + row.getSendUserHead());

        row = ProtoBuf2JavaBean.getMessageItemModel(talk.toBuilder().setFromid(1002).setToid(1003).build()); // my own talk
        // A talk the current user sent is stored from the other side, keyed by the other user,
        // just like a received one.
        assertEquals("1003>1002", row.getSendUserId() + ">" + row.getToId());
        assertEquals(7, ProtoBuf2JavaBean.getTalkEntityList(List.of(talk)).get(0).getMsgId());
    }

    // --- helpers ---

    private void connect() {
        // A service is created only when no link is up, because creating one opens a connection.
        if (!socket.isSocketConnect()) {
            Robolectric.buildService(IMService.class).create();
        }
        waitUntil(socket::isSocketConnect);
    }

    private void login(String user, String pwd, int uid) {
        connect();
        // loginMsgServer declares a checked exception, so it is rethrown unchecked to keep the
        // helper usable from every test.
        try {
            IMLoginManager.instance().loginMsgServer(user, pwd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The user id is set only once a login is accepted, so the wait both ends the login and
        // checks that the right account is logged in.
        waitUntil(() -> AppDefault.DEF_USER_ID == uid);
    }

    private MessageItemModel offlineFrom(int uid) {
        waitUntil(() -> events.stream().anyMatch(e -> e instanceof MessageEvent));
        // Takes the oldest MessageEvent and removes it, so a later call waits for a new one rather
        // than reading this one again.
        MessageEvent event = (MessageEvent) events.stream().filter(e -> e instanceof MessageEvent).findFirst().get();
        events.remove(event);
        assertEquals(MessageEvent.Event.MSG_OFFLINE_MESSAGE, event.event);
        for (Object row : (List<?>) event.object) {
            if (((MessageItemModel) row).getSendUserId() == uid) {
                return (MessageItemModel) row;
            }
        }
        // null means the offline reply had no row from that sender.
        return null;
    }

    private static Net.msg request(String cmd) {
        // Only the command is set; tests add a code or msgdata as needed.
        return Net.msg.newBuilder().setHead(Net.header.newBuilder().setCmd(cmd)).build();
    }


    /**
     * Stores the reply body; value is never reset, so each Got serves one request.
     */
    private static final class Got<T> extends IResult<T> {
        volatile T value;

        @Override
        public void onSuccess(T body) {
            value = body;
        }

        T await() {
            // Returns only after onSuccess stores a non-null body; a failure leaves value null and
            // the wait runs on.
            waitUntil(() -> value != null);
            return value;
        }
    }

    /**
     * Records which of the three Packetlistener outcomes happened; getCreateTime returns the given
     * time so a test can make the request look old.
     */
    private static final class Probe extends Packetlistener {
        final long sentAt;
        volatile String result;

        Probe(long sentAt) {
            this.sentAt = sentAt;
        }

        @Override
        public long getCreateTime() {
            return sentAt;
        }

        @Override
        public void onSuccess(Object o) {
            result = "success";
        }

        @Override
        public void onFaild() {
            result = "faild";
        }

        @Override
        public void onTimeout() {
            result = "timeout";
        }
    }
}
