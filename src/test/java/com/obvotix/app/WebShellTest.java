/*
 * Drives MainActivity, the WebView shell, under Robolectric against the TestServers backends.
 * Navigations are fed straight to the WebView client's shouldOverrideUrlLoading, which intercepts
 * special URLs for login, logout, chat, the message list and exit. Helpers connect the IM socket,
 * log in through a login URL, and wait for the user id and any running OkHttp calls to settle.
 * reset() runs before and after every test and is also reused by UpdateManagerTest through its own
 * instance. socketEvents collects SocketEvents only after a test registers the instance with
 * EventBus.
 */
package com.obvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.obvotix.TestServers.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvotix.TestServers;
import com.obvotix.TestServers.Peer;
import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.app.jpush.JPushHelper;
import com.obvotix.httpservice.OkHttpUtils;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.SocketEvent;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.imservice.service.IMService;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.ui.activity.MainMsgListActivity;
import com.obvotix.ui.widget.customDialog.CustomDialog;
import com.obvotix.utils.netstatus.NetStateReceiver;
import com.obvotix.utils.netstatus.NetUtils;
import com.obvotix.utils.netstatus.NetworkConnectChangedReceiver;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * String.format fills the user name, then the password; the page's userid field becomes the
     * stored userImId, while the numeric id that login() waits for comes from the server's answer.
     */
    static final String LOGIN = "userid:77$userName:%s$userPhoto:http://m.shop.example/h.png$Password:%s$FoodMallState:1";
    static final String LOGOUT = "http://m.shop.example/mobile/foodmallstatechanged:0$";
    /**
     * The first %s is the action name (ZXChatAction or KFChatAction) and the second the saleId;
     * the doubled %% keep the percent signs of the URL-encoded seller nick as single % after
     * formatting.
     */
    static final String CHAT = "%s$toUserId:5$prodImg:p.png$userPhoto:h.png$saleNick:%%E5%%8D%%96%%E5%%AE%%B6$saleId:%s&userNick:me";
    /**
     * The route the shell posts account and push registration id to; what it serves decides
     * whether logout clears the stored user state.
     */
    static final String IMID = "/mobile/setIMIDByAccount";

    /**
     * Holds every controller built through open() or by a test, so reset can destroy them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * A copy-on-write list lets waitUntil iterate it while events are added from another thread.
     */
    public final List<SocketEvent> socketEvents = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void servers() throws IOException {
        TestServers.imServer();
    }

    @Before
    @After
    public void reset() throws Exception {
        // Activities are destroyed first, so they unregister from EventBus and the network
        // observers before the app state is reset.
        opened.forEach(ActivityController::destroy);
        TestServers.resetApp();
        TestServers.serve(IMID, (String) null);
        LockSupport.parkNanos(100_000_000L); // the closed link's disconnect runs before the next test connects
    }

    /**
     * greenrobot EventBus finds this handler by its onEvent name; it receives events only after
     * register(this).
     */
    public void onEvent(SocketEvent event) {
        socketEvents.add(event);
    }

    /**
     * setup() runs the full create, start and resume lifecycle; with a null url no extra is put,
     * so the start page loads.
     */
    MainActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    static WebView web(Activity a) {
        // Relies on the WebView being the first child of the content view.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page navigates to url (the WebView asks its client); true: checkURL stopped it. */
    static boolean navigate(Activity a, String url) {
        WebView w = web(a);
        // The client is called directly, so nothing is actually loaded; the returned flag is the
        // only sign that the shell intercepted the url.
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    static void connectIm() {
        // Disconnecting first makes the wait below see a connection made by the newly created
        // IMService, not one left over from an earlier test.
        IMSocketManager.instance().disconnectMsgServer();
        Robolectric.buildService(IMService.class).create();
        waitUntil(() -> IMSocketManager.instance().isSocketConnect());
    }

    static void login(Activity a, String user, String pwd, int uid) {
        // The login url must be intercepted; the user id is set only once the server answers, and
        // waitPosts then lets follow-up posts such as the push-id request finish.
        assertTrue(navigate(a, String.format(LOGIN, user, pwd)));
        waitUntil(() -> AppDefault.DEF_USER_ID == uid);
        waitPosts();
    }

    static void waitPosts() {
        // Counts only calls running on the shared client's dispatcher; calls still queued are not
        // counted.
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    static void idle() {
        // Runs the tasks posted to the main looper so far, such as broadcast deliveries and
        // callbacks handed back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shellOpensStartPageOrUrlExtraSetsCookieAndChecksForUpdate() {
        // Removing the recorded request first proves that this open triggered the version check.
        TestServers.received.remove("/mobile/version.json");
        assertEquals("http://m.shop.example/mobile", shadowOf(web(open(null))).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://m.shop.example/mobile").contains("InPhonegap=true"));
        waitUntil(() -> TestServers.received.containsKey("/mobile/version.json"));
        assertEquals("http://m.shop.example/mobile/goods?id=3", shadowOf(web(open("m.shop.example/mobile/goods?id=3"))).getLastLoadedUrl());
        assertEquals("https://m.shop.example/mobile/cart", shadowOf(web(open("https://m.shop.example/mobile/cart"))).getLastLoadedUrl());
    }

    @Test
    public void webLoginStoresUserLogsInToImAndSendsPushId() throws IOException {
        connectIm();
        TestServers.serve(IMID, "1");
        MainActivity a = open(null);
        // The login url is intercepted even when the server refuses the password; settle lets that
        // request finish before the uid is checked.
        assertTrue(navigate(a, String.format(LOGIN, "buyer", "wrong")));
        TestServers.settle();
        assertEquals(0, AppDefault.DEF_USER_ID); // refused by the server: no uid

        login(a, "buyer", "buyer123", 1002);
        SharedPreferences user = a.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        assertEquals("77 buyer http://m.shop.example/h.png buyer123 1", user.getString("userImId", "") + " " + user.getString("userName", "")
                + " " + user.getString("userHead", "") + " " + user.getString("userPwd", "") + " " + user.getString("fMallState", ""));
        String regId = JPushHelper.getRegistrationID(a);
        assertFalse(regId.isEmpty());
        // The push id goes out as a form with the page's user name as account.
        assertEquals("account=buyer&imid=" + regId, TestServers.received.get(IMID));
    }

    @Test
    public void webLogoutClosesImClearsUserWhenServerAgreesAndLoginReconnects() throws IOException {
        connectIm();
        // An answer of "0" leaves the stored user state in place after logout, as the assertions
        // below show.
        TestServers.serve(IMID, "0");
        MainActivity a = open(null);
        SharedPreferences user = a.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        login(a, "seller", "seller123", 1003);

        assertTrue(navigate(a, LOGOUT));
        // These assertions run without waiting, so logout closes the IM link before the navigation
        // returns.
        assertEquals(LoginEvent.USER_STATES_LOGOUT_BY_USER, AppDefault.IMLOGINSTATE);
        assertFalse(IMSocketManager.instance().isSocketConnect());
        waitPosts();
        // Logout posts an empty account with the push id.
        assertTrue(TestServers.received.get(IMID).startsWith("account=&imid="));
        assertEquals("1", user.getString("fMallState", "")); // server answered "0": kept

        TestServers.serve(IMID, "1");
        assertTrue(navigate(a, LOGOUT));
        waitPosts();
        assertEquals("", user.getString("fMallState", ""));

        login(a, "buyer", "buyer123", 1002);
        assertTrue(IMSocketManager.instance().isSocketConnect());
        assertEquals(LoginEvent.UESR_STATES_LOGINED, AppDefault.IMLOGINSTATE);

        // A failed request clears the stored state just as the "1" answer did, once idle runs the
        // main-thread error callback.
        TestServers.serve(IMID, (String) null); // the request fails
        assertTrue(navigate(a, LOGOUT));
        waitPosts();
        idle();
        assertEquals("", user.getString("fMallState", ""));
    }

    @Test
    public void destroyedShellLeavesEventBusReceiversAndNetworkObservers() throws Exception {
        // Built without open(), so reset does not destroy it a second time.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // NetStateReceiver's observer list is a static field, read by reflection to check that the
        // shell adds and removes its observer.
        Field field = NetStateReceiver.class.getDeclaredField("observers");
        field.setAccessible(true);
        List<?> observers = (List<?>) field.get(null);
        assertTrue(observers.contains(a.mNetChangeObserver));
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
        assertFalse(observers.contains(a.mNetChangeObserver));
        // After destroy, no receiver of either network class may remain registered with the
        // application.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof NetworkConnectChangedReceiver || w.broadcastReceiver instanceof NetStateReceiver);
        }
    }

    @Test
    public void chatServiceAndMessageCentreOpenOnlyWhenLoggedIn() {
        MainActivity a = open(null);
        // Before login, both the chat url and the message-list url open a login prompt dialog and
        // start no activity.
        for (String url : new String[] {String.format(CHAT, "ZXChatAction", "seller"), "http://m.shop.example/buyer/toImList?sysCount=7&t=1"}) {
            assertTrue(navigate(a, url));
            assertEquals("请先登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        connectIm();
        login(a, "buyer", "buyer123", 1002);

        assertTrue(navigate(a, String.format(CHAT, "ZXChatAction", "seller")));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("seller", chat.getStringExtra(ChatFragmentActivity.OTHER_USERID_STR));
        assertEquals("卖家", chat.getStringExtra(ChatFragmentActivity.OTHER_NICK));
        assertEquals("h.png", chat.getStringExtra(ChatFragmentActivity.OTHER_HEAD));
        opened.add(Robolectric.buildActivity(ChatFragmentActivity.class, chat).setup());
        waitUntil(() -> ChatFragmentActivity.OtherId == 1003); // the server resolves the page's string id

        // A saleId equal to the logged-in uid (1002) is refused with a toast and no chat starts.
        assertTrue(navigate(a, String.format(CHAT, "ZXChatAction", "1002")));
        assertEquals("不能和自己进行聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // KFChatAction passes the id as an int extra with the IS_KF flag, unlike the string id of
        // a seller chat.
        assertTrue(navigate(a, String.format(CHAT, "KFChatAction", "1")));
        Intent kf = shadowOf(a).getNextStartedActivity();
        assertEquals(1, kf.getIntExtra(ChatFragmentActivity.OTHER_USERID, 0));
        assertTrue(kf.getBooleanExtra(ChatFragmentActivity.IS_KF, false));
        ActivityController<ChatFragmentActivity> service = Robolectric.buildActivity(ChatFragmentActivity.class, kf).setup();
        opened.add(service);
        assertEquals("示例应用客服", ((TextView) service.get().findViewById(R.id.tv_bar_title)).getText().toString());

        assertTrue(navigate(a, "http://m.shop.example/buyer/toImList?sysCount=7&t=1"));
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(MainMsgListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("7", list.getStringExtra(MainMsgListActivity.SYSTEM_MSG_COUNT));

        assertFalse(a.isFinishing());
        // The return value is not checked; only the finishing of the shell is.
        navigate(a, "http://m.shop.example/mobile/im$toMsgList:1");
        assertTrue(a.isFinishing());
    }

    @Test
    public void kickedUserIsAskedByTheScreenOnTopToLogInAgain() throws Exception {
        connectIm();
        MainActivity a = open(null);
        login(a, "buyer", "buyer123", 1002);
        ActivityController<MainMsgListActivity> list = Robolectric.buildActivity(MainMsgListActivity.class,
                new Intent(a, MainMsgListActivity.class).putExtra(MainMsgListActivity.SYSTEM_MSG_COUNT, "0")).setup();
        opened.add(list);
        for (Activity onTop : new Activity[] {list.get(), a}) {
            // Marks onTop's class as the top screen; the dialog must then belong to that activity,
            // which the base-context check confirms.
            TestServers.top(onTop.getClass());
            // A second login of the same account from another connection makes this device show
            // the reconnect question; closing the peer at the end of the block releases it.
            try (Peer other = new Peer("buyer", "buyer123")) { // logs in elsewhere
                waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
                Dialog ask = ShadowDialog.getLatestDialog();
                assertSame(onTop, ((ContextWrapper) ask.getContext()).getBaseContext());
                assertEquals("你已在其他设备登陆，若不重连会导致本机消息收不到", ((TextView) ask.findViewById(R.id.title)).getText().toString());
                // Cancel on the shell ends the loop: there is no reconnect, and the list activity
                // is finished.
                if (onTop == a) {
                    ask.findViewById(R.id.negativeButton).performClick(); // 取消
                    idle();
                    assertTrue(list.get().isFinishing());
                    break;
                }
                // Zeroing the id lets the wait below detect the re-login triggered by the positive
                // button.
                AppDefault.DEF_USER_ID = 0;
                ask.findViewById(R.id.positiveButton).performClick(); // 重连
                waitUntil(() -> AppDefault.DEF_USER_ID == 1002);
                // After this device reconnects, the other peer reads a message with code 102.
                assertEquals(102, other.read().getCode());
                try (Peer seller = new Peer("seller", "seller123")) {
                    seller.say(1002, "back again");
                }
                waitUntil(() -> {
                    MessageItemModel row = MessageItemDbHelper.getMessage(1002, 1003); // messages reach this device again
                    return row != null && "back again".equals(row.getSay());
                });
            }
        }
    }

    @Test
    public void backKeyAsksThePageWhichGoesBackOrFinishes() {
        MainActivity a = open(null);
        WebView w = web(a);
        // Both key events are sent; instead of finishing, the shell asks the page by evaluating
        // isExitsFunction().
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("isExitsFunction()", shadowOf(w).getLastEvaluatedJavascript());
        assertFalse(a.isFinishing());

        MainActivity.JavaScriptInterface page = (MainActivity.JavaScriptInterface) shadowOf(w).getJavascriptInterface("demo");
        // "true" from the page makes the shell ask the page to go back itself through
        // getWebGoBack().
        page.clickOnAndroid("true");
        assertEquals("getWebGoBack()", shadowOf(w).getLastEvaluatedJavascript());
        shadowOf(w).pushEntryToHistory("http://m.shop.example/mobile");
        shadowOf(w).pushEntryToHistory("http://m.shop.example/mobile/goods/1");
        // "false" with two history entries calls goBack once; the next "false", with no entry left
        // to go back to, finishes the activity.
        page.clickOnAndroid("false");
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        page.clickOnAndroid("false");
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushJumpBroadcastLoadsItsUrl() {
        MainActivity a = open(null);
        for (String[] jump : new String[][] {{"m.shop.example/mobile/news/9", "http://m.shop.example/mobile/news/9"},
                {"https://m.shop.example/mobile/act", "https://m.shop.example/mobile/act"}}) {
            a.sendBroadcast(new Intent(MyAction.JPUSH_JUMP_URL).putExtra("url", jump[0]), Manifest.permission.JPUSH_MESSAGE);
            idle();
            assertEquals(jump[1], shadowOf(web(a)).getLastLoadedUrl());
        }
    }

    @Test
    public void networkTypeChangeReconnects() {
        connectIm();
        open(null);
        // Registering makes onEvent collect the SocketEvents posted during the reconnect.
        EventBus.getDefault().register(this);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi and then mobile are made active in turn; the state left is CMNET, and the socket
        // must reconnect after the change.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }
        assertEquals(NetUtils.NetType.CMNET, AppDefault.IMNETSTATE);
        waitUntil(() -> socketEvents.contains(SocketEvent.CONNECT_MSG_SERVER_SUCCESS) && IMSocketManager.instance().isSocketConnect());
    }
}
