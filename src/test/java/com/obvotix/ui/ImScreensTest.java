/*
 * Drives the IM screens (TestActivity, the message list, contacts and chat) under Robolectric
 * while the app is logged in as test5 (1001) and Peer sessions for buyer (1002) and seller (1003)
 * send talks. Every activity opened through open is recorded so that reset can finish it and
 * remove it from EventBus; reset also restores AppDefault and ChatFragmentActivity's static chat
 * partner fields. Replies come on socket threads, so tests poll with waitUntil, while settle and
 * idle let pending work finish. The helpers read list rows through the adapters' getView, unwrap
 * the pull-to-refresh header adapter, play a pull gesture as raw touch events and answer a gallery
 * pick through the shadow content resolver.
 */
package com.obvotix.ui;

import static org.junit.Assert.*;
import static com.obvotix.TestServers.settle;
import static com.obvotix.TestServers.top;
import static com.obvotix.TestServers.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvotix.TestServers;
import com.obvotix.TestServers.Peer;
import com.obvotix.app.AppDefault;
import com.obvotix.app.Globals;
import com.obvotix.app.MainActivity;
import com.obvotix.app.R;
import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.manager.IMLoginManager;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.imservice.service.IMService;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.protobuf.Net;
import com.obvotix.ui.activity.*;
import com.obvotix.ui.widget.customDialog.CustomDialog;
import com.obvotix.utils.Md5Util;
import com.obvotix.utils.data.DataContext;
import com.obvotix.utils.notification.NotificationHelper;
import com.obvotix.utils.notification.NotificationParams;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11-15: the IM screens, driven by test5 (1001) in the app while buyer (1002) and seller (1003) send. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {

    @BeforeClass
    public static void servers() throws IOException {
        TestServers.imServer();
    }

    /**
     * Same MD5 of test5's password that ImServiceTest uses.
     */
    private static final String PWD = Md5Util.getMD5("123456");
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startClean() throws Exception {
        TestServers.resetApp();
        new DataContext().deleteForAll(MessageItemModel.class);
        // The server keeps unread counts between tests, so test5 clears them for both other users
        // and the counts checked below start at zero.
        try (Peer me = new Peer("test5", PWD)) { // nothing unread for test5 from earlier tests
            for (int other : new int[] {1002, 1003}) {
                me.call("clear_unread_msg_req", Net.clear_unread_msg_req.newBuilder().setToid(other).build(), "clear_unread_msg_res");
            }
        }
    }

    @After
    public void reset() throws Exception {
        for (Activity a : opened) {
            a.finish();
            EventBus.getDefault().unregister(a); // TestActivity does only when destroyed
        }
        TestServers.resetApp();
        Thread.sleep(300); // let the closed link's handler finish before the next test connects
        // Opening a chat can change these statics; they are put back to TEST_TARGET_ID and empty
        // strings.
        ChatFragmentActivity.OtherId = AppDefault.TEST_TARGET_ID;
        ChatFragmentActivity.OtherNick = ChatFragmentActivity.OtherHead = "";
        new DataContext().deleteForAll(MessageItemModel.class);
    }

    @Test
    public void testScreenLogsInOpensScreensReconnectsAndLogsOut() throws Exception {
        connect();
        // No intent extras; the screen's own fields supply the user name.
        TestActivity a = open(TestActivity.class, null);
        ((EditText) a.findViewById(R.id.edt_userpwd)).setText("wrong");
        a.findViewById(R.id.btn_login).performClick();
        settle(); // answered: refused
        a.findViewById(R.id.btn_golist).performClick();
        a.findViewById(R.id.btn_gochat).performClick();
        // With the login refused, neither button starts a screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.edt_userpwd)).setText("123456");
        a.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> AppDefault.DEF_USER_ID == 1001);
        a.findViewById(R.id.btn_golist).performClick();
        assertEquals(MainMsgListActivity.class.getName(), started(a));
        a.findViewById(R.id.btn_gochat).performClick();
        // After a successful login, both buttons start their screens.
        assertEquals(ChatFragmentActivity.class.getName(), started(a));

        a.findViewById(R.id.btn_close).performClick();
        // Closing drops the link before the click returns; the reconnect question follows later.
        assertFalse(IMSocketManager.instance().isSocketConnect());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Reconnect?", shadowOf(dialog).getMessage().toString());
        AppDefault.DEF_USER_ID = 0; // only the automatic login after the reconnect sets it again
        // Yes reconnects and logs in again by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> IMSocketManager.instance().isSocketConnect() && AppDefault.DEF_USER_ID == 1001);

        a.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginEvent.USER_STATES_LOGINOUT, AppDefault.IMLOGINSTATE);
        // Logging out sets the state and drops the link before the click returns.
        assertFalse(IMSocketManager.instance().isSocketConnect());
        waitUntil(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) == LoginEvent.USER_STATES_LOGOUT_BY_USER); // no shop login
    }

    @Test
    public void conversationListOrdersCountsAndFollowsNewMessages() throws Exception {
        try (Peer buyer = new Peer("buyer", "buyer123"); Peer seller = new Peer("seller", "seller123")) {
            buyer.say(1001, "b1");
            buyer.say(1001, "b2");
            // Without this wait, both senders' last messages could carry the same second and the
            // order below would be undecided.
            Thread.sleep(1100); // msg_time has seconds: seller's last message is the newer one
            // A hundred messages make the seller's unread count large enough to be shown as 99+.
            for (int i = 0; i < 100; i++) {
                seller.say(1001, "s" + i);
            }
            login();
            // Marked as the top screen, which the incoming path checks before notifying.
            top(MainMsgListActivity.class);
            MainMsgListActivity list = open(MainMsgListActivity.class,
                    new Intent().putExtra(MainMsgListActivity.SYSTEM_MSG_COUNT, "150"));
            ListView lst = list.findViewById(R.id.lst_msg);
            // Row 0 is the system entry; conversations follow, newest first, so the seller's row
            // sits above the buyer's.
            waitUntil(() -> lst.getAdapter() != null && lst.getAdapter().getCount() == 3
                    && "Buyer".equals(text(lst, 2, R.id.tv_title)) && "Seller".equals(text(lst, 1, R.id.tv_title)));
            assertRow(lst, 1, "Seller", "s99", "99+");
            assertRow(lst, 2, "Buyer", "b2", "2");
            ImageView head = lst.getAdapter().getView(1, null, lst).findViewById(R.id.img_head);
            // startsWith is used because the loader's key may add more after the URI; the base URL
            // is followed by the head path the server returns.
            assertTrue(ImageLoader.getInstance().getLoadingUriForView(head).startsWith(Globals.IM_IMAGE_URL + "head/1003.png"));
            assertEquals("99+", text(lst, 0, R.id.tv_count));

            buyer.say(1001, "b3");
            // A new message moves the buyer's row to the top of the conversations and raises its
            // count to 3.
            waitUntil(() -> "Buyer".equals(text(lst, 1, R.id.tv_title)));
            assertRow(lst, 1, "Buyer", "b3", "3");
            assertRow(lst, 2, "Seller", "s99", "99+");

            lst.performItemClick(null, 0, 0);
            // Peeked so that started() can still take the same intent.
            Intent centre = shadowOf(list).peekNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started(list));
            assertEquals("http://m.shop.example/mobile/myMsgCenter.htm?nextPage=1", centre.getStringExtra("url"));
            // Opening the system entry clears its count.
            assertEquals("", text(lst, 0, R.id.tv_count));
            assertEquals("联系人", text(list, R.id.tv_bar_right_text));
            list.findViewById(R.id.lyt_action).performClick();
            assertEquals(ContactsListActivity.class.getName(), started(list));

            lst.performItemClick(null, 2, 0); // Seller's chat; a message comes while it is open
            Intent toChat = shadowOf(list).getNextStartedActivity();
            // The chat is opened for the row's user.
            assertEquals(1003, toChat.getIntExtra(ChatFragmentActivity.OTHER_USERID, 0));
            top(ChatFragmentActivity.class);
            ChatFragmentActivity chat = open(ChatFragmentActivity.class, toChat);
            seller.say(1001, "s100");
            waitUntil(() -> "Seller".equals(text(lst, 1, R.id.tv_title)));
            // While the chat is open, the list still moves the seller up and counts the new
            // message.
            assertRow(lst, 1, "Seller", "s100", "1");
            chat.onBackPressed();
            // Lets the list handle the chat's return before the count is read.
            idle();
            // Returning from the chat clears that conversation's count.
            assertRow(lst, 1, "Seller", "s100", "");
        }
    }

    @Test
    public void contactsListOpensChatAndClearsItsNotification() throws Exception {
        try (Peer buyer = new Peer("buyer", "buyer123")) {
            // One message makes buyer a recent contact of test5.
            buyer.say(1001, "hello");
        }
        login();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids are the sender's uid; opening buyer's chat from the list must cancel
        // this one.
        nm.notify(1002, new Notification());
        ContactsListActivity a = open(ContactsListActivity.class, null);
        assertEquals("最近联系人列表", text(a, R.id.tv_bar_title));
        ListView lst = a.findViewById(R.id.lst_contacts);
        waitUntil(() -> lst.getAdapter() != null && !lst.getAdapter().isEmpty());
        int row = 0;
        // The row order is not fixed, so the buyer's row is searched for.
        while (!"Buyer".equals(text(lst, row, R.id.tv_title))) {
            row++;
        }
        lst.performItemClick(null, row, 0);
        Intent chat = shadowOf(a).peekNextStartedActivity();
        assertEquals(ChatFragmentActivity.class.getName(), started(a));
        assertEquals(1002, chat.getIntExtra(ChatFragmentActivity.OTHER_USERID, 0));
        assertEquals("Buyer", chat.getStringExtra(ChatFragmentActivity.OTHER_NICK));
        assertEquals("head/1002.png", chat.getStringExtra(ChatFragmentActivity.OTHER_HEAD));
        // Opening the chat cancelled the buyer's notification.
        assertNull(shadowOf(nm).getNotification(1002));
    }

    @Test
    public void chatPagesHistorySendsReceivesPicturesEmojiAndReturns() throws Exception {
        try (Peer buyer = new Peer("buyer", "buyer123")) {
            for (int i = 1; i < 12; i++) {
                buyer.say(1001, "m" + i);
            }
            // msgIds count from 1 for each pair: if earlier tests left five talks, m12 gets id 17
            // and the list ends with 17 rows.
            int n = buyer.say(1001, "m12"); // all talks of the pair, earlier tests' too
            login();
            top(ChatFragmentActivity.class);
            ChatFragmentActivity a = open(ChatFragmentActivity.class, new Intent()
                    .putExtra(ChatFragmentActivity.OTHER_USERID, 1002).putExtra(ChatFragmentActivity.OTHER_NICK, "Buyer"));
            assertEquals("Buyer", text(a, R.id.tv_bar_title));
            PullToRefreshListView lst = a.findViewById(R.id.lst_chat);
            // The first page holds the ten newest talks, with m12 last.
            waitUntil(() -> items(lst) != null && items(lst).getCount() == 10);
            assertEquals(n, talk(lst, 9).getMsgId());
            // Pulls until the toast that ends the history; the cap of twenty pulls stops an
            // endless loop.
            for (int pulls = 0; !"已加载全部历史信息".equals(ShadowToast.getTextOfLatestToast()); pulls++) {
                assertTrue(pulls < 20);
                int before = items(lst).getCount();
                pull(lst);
                waitUntil(() -> items(lst).getCount() > before || "已加载全部历史信息".equals(ShadowToast.getTextOfLatestToast()));
                // The next pull is played only after the refresh has ended.
                waitUntil(() -> !lst.isRefreshing());
            }
            assertEquals(n, items(lst).getCount());
            // The oldest talk, id 1, is now at the top.
            assertEquals(1, talk(lst, 0).getMsgId());

            EditText edt = a.findViewById(R.id.edt_content);
            a.findViewById(R.id.lyt_comment).performClick();
            // Sending an empty field only shows a toast.
            assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.lyt_emj).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.add_tool).getVisibility());
            GridView faces = a.findViewById(R.id.msg_face_gv);
            edt.setText("hey");
            edt.setSelection(3);
            faces.performItemClick(null, 0, 0);
            faces.performItemClick(null, 1, 0);
            // Each face is inserted at the cursor as a bracketed hex code.
            assertEquals("hey[00a9][00ae]", edt.getText().toString());
            faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0); // the delete key
            // Delete removes the whole bracketed code before the cursor.
            assertEquals("hey[00a9]", edt.getText().toString());
            a.findViewById(R.id.lyt_comment).performClick();
            waitUntil(() -> items(lst).getCount() == n + 1);
            assertEquals("hey\u00a9", talk(lst, n).getSay());
            assertEquals(n + 1, talk(lst, n).getMsgId());
            // A successful send empties the field.
            assertEquals("", edt.getText().toString());
            edt.setText("a]");
            edt.setSelection(2);
            faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0); // no "[" before the "]"
            // With no "[" before it, delete removes only the single character.
            assertEquals("a", edt.getText().toString());
            edt.setText("");

            buyer.say(1001, "live");
            waitUntil(() -> items(lst).getCount() == n + 2);
            // A live message is appended to the open chat.
            assertEquals("live", talk(lst, n + 1).getSay());

            pick(a, "/sdcard/DCIM/a.png");
            // A picked image is shown at once, with no wait, as a row holding one ImageSpan.
            assertEquals(n + 3, items(lst).getCount());
            Spanned shown = (Spanned) ((TextView) items(lst).getView(n + 2, null, lst).findViewById(R.id.tv_chat)).getText();
            assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
            pick(a, "/sdcard/Download/a.pdf");
            assertEquals("您选择的不是有效的图片", ShadowToast.getTextOfLatestToast());
            // A file that is not an image is refused, and no row is added.
            assertEquals(n + 3, items(lst).getCount());

            assertEquals(View.VISIBLE, a.findViewById(R.id.add_tool).getVisibility());
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The first back press only closes the emoji panel and leaves the chat open.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // closes the emoji panel
            assertEquals(View.GONE, a.findViewById(R.id.add_tool).getVisibility());
            assertFalse(a.isFinishing());
            // A second back press finishes the chat with OK and the other user's id, and the
            // pair's unread count is set to 0.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(1002, shadowOf(a).getResultIntent().getIntExtra(ChatFragmentActivity.OTHER_USERID, 0));
            assertEquals(0, MessageItemDbHelper.getMessage(1001, 1002).getCount());

            ChatFragmentActivity self = open(ChatFragmentActivity.class,
                    new Intent().putExtra(ChatFragmentActivity.OTHER_USERID, 1001));
            waitUntil(() -> items(self.findViewById(R.id.lst_chat)) != null);
            ((EditText) self.findViewById(R.id.edt_content)).setText("me");
            self.findViewById(R.id.lyt_comment).performClick();
            // A chat with one's own id refuses to send.
            assertEquals("不能与自己聊天", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void incomingMessageNotifiesUnlessListOrSameChatOnTop() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Both users' avatars are served so the notifications can carry a picture.
        TestServers.serve("/head/1002.png", png);
        TestServers.serve("/head/1003.png", png);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (Peer buyer = new Peer("buyer", "buyer123"); Peer seller = new Peer("seller", "seller123")) {
            login();
            top(MainMsgListActivity.class);
            // With the list on top, the seller's message raises no notification but is still
            // stored and counted.
            seller.say(1001, "a");
            settle();
            top(TestActivity.class);
            buyer.say(1001, "ping");
            waitUntil(() -> note(nm, 1002) != null);
            // note joins title and text; the text carries the unread count and the last message.
            assertEquals("Buyer [1条]ping", note(nm, 1002));
            assertNull(note(nm, 1003));
            assertEquals(1, MessageItemDbHelper.getMessage(1001, 1003).getCount()); // stored all the same

            // The notification's tap intent opens the buyer's chat.
            Intent tap = shadowOf(shadowOf(nm).getNotification(1002).contentIntent).getSavedIntent();
            top(ChatFragmentActivity.class);
            ChatFragmentActivity chat = open(ChatFragmentActivity.class, tap);
            assertEquals("Buyer", text(chat, R.id.tv_bar_title));
            PullToRefreshListView lst = chat.findViewById(R.id.lst_chat);
            waitUntil(() -> items(lst) != null && items(lst).getCount() > 0);
            assertEquals("ping", talk(lst, -1).getSay());
            nm.cancelAll();
            // With that chat on top, the buyer's messages raise no notification.
            buyer.say(1001, "pong");
            waitUntil(() -> "pong".equals(talk(lst, -1).getSay()));
            seller.say(1001, "b");
            waitUntil(() -> note(nm, 1003) != null);
            // The seller's count of 2 covers "a" from earlier and "b".
            assertEquals("Seller [2条]b", note(nm, 1003));
            assertNull(note(nm, 1002));
        } finally {
            // The served avatars are removed even if the test fails.
            TestServers.serve("/head/1002.png", (byte[]) null);
            TestServers.serve("/head/1003.png", (byte[]) null);
        }
    }

    @Test
    public void eachNotificationOpensItsSendersChatWithOrWithoutPicture() throws Exception {
        TestServers.serve("/head/1003.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"))); // buyer's avatar: 404
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (Peer buyer = new Peer("buyer", "buyer123"); Peer seller = new Peer("seller", "seller123")) {
            login();
            top(TestActivity.class);
            buyer.say(1001, "from buyer");
            waitUntil(() -> note(nm, 1002) != null);
            seller.say(1001, "from seller");
            waitUntil(() -> note(nm, 1003) != null);
            for (String[] sender : new String[][] {{"1002", "Buyer", "from buyer"}, {"1003", "Seller", "from seller"}}) {
                // Sending the PendingIntent plays the user's tap; the screen it starts is read
                // from the application.
                shadowOf(nm).getNotification(Integer.parseInt(sender[0])).contentIntent.send(); // the user taps it
                top(ChatFragmentActivity.class);
                ChatFragmentActivity chat = open(ChatFragmentActivity.class, shadowOf(app).getNextStartedActivity());
                assertEquals(sender[1], text(chat, R.id.tv_bar_title));
                PullToRefreshListView lst = chat.findViewById(R.id.lst_chat);
                waitUntil(() -> items(lst) != null && items(lst).getCount() > 0);
                assertEquals(sender[2], talk(lst, -1).getSay());
            }
        } finally {
            TestServers.serve("/head/1003.png", (byte[]) null);
        }
        // With sound, vibration and light all off, the notification gets no defaults.
        NotificationParams quiet = new NotificationParams(0, R.drawable.icon);
        quiet.setId(7);
        quiet.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        quiet.setSound(false);
        quiet.setVibrate(false);
        quiet.setLight(false);
        NotificationHelper.getInstance(app).sendNotification(quiet);
        assertEquals(0, shadowOf(nm).getNotification(7).defaults);
    }

    @Test
    public void screensDestroyedWithoutFinishLeaveTheEventBus() {
        for (Class<? extends Activity> cls : List.of(TestActivity.class, MainMsgListActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls,
                    new Intent(app, cls).putExtra(MainMsgListActivity.SYSTEM_MSG_COUNT, "0")).setup();
            assertTrue(EventBus.getDefault().isRegistered(c.get()));
            // The screens must leave EventBus in onDestroy even when finish was never called.
            c.destroy(); // recreated or reclaimed by the system: no finish()
            assertFalse(EventBus.getDefault().isRegistered(c.get()));
        }
    }

    @Test
    public void kickedScreensAskToLogInAgain() throws Exception {
        // Reconnecting after a kick logs in with these stored credentials.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "test5").putString("userPwd", PWD).commit();
        login();
        TestActivity test = open(TestActivity.class, null);
        ((EditText) test.findViewById(R.id.edt_userpwd)).setText("wrong"); // its own login after "Yes" is refused
        top(MainMsgListActivity.class);
        MainMsgListActivity list = open(MainMsgListActivity.class, new Intent().putExtra(MainMsgListActivity.SYSTEM_MSG_COUNT, "0"));
        // Each round kicks the app again; the first answers the reconnect dialog with yes, the
        // second with no.
        for (int button : new int[] {R.id.positiveButton, R.id.negativeButton}) {
            new Peer("test5", PWD).close(); // logs in elsewhere
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(LoginEvent.USER_STATES_KICKED, AppDefault.IMLOGINSTATE);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure you want to ReLogin?", shadowOf(ask).getMessage().toString());
            // Yes on the first question opens the reconnect dialog.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog relogin = ShadowDialog.getLatestDialog();
            assertEquals("你已在其他设备登陆，若不重连会导致本机消息收不到", ((TextView) relogin.findViewById(R.id.title)).getText().toString());
            assertEquals("重连 取消", ((Button) relogin.findViewById(R.id.positiveButton)).getText() + " "
                    + ((Button) relogin.findViewById(R.id.negativeButton)).getText());
            AppDefault.DEF_USER_ID = 0; // only a login with the "userInfo" preferences sets it again
            relogin.findViewById(button).performClick();
            // Either button closes the dialog.
            assertFalse(relogin.isShowing());
            if (button == R.id.positiveButton) {
                waitUntil(() -> AppDefault.DEF_USER_ID == 1001);
                assertEquals(LoginEvent.UESR_STATES_LOGINED, AppDefault.IMLOGINSTATE);
                // After a reconnect the list stays open.
                assertFalse(list.isFinishing());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // TestActivity's own login
                settle();
            }
        }
        idle();
        // After the second round, answered with no, the list closes but TestActivity stays open.
        assertTrue(list.isFinishing());
        assertFalse(test.isFinishing());
    }

    // ---- helpers

    private void connect() throws InterruptedException {
        // Always creates a new service, since reset drops the link before every test.
        Robolectric.buildService(IMService.class).create();
        waitUntil(() -> IMSocketManager.instance().isSocketConnect());
    }

    private void login() throws Exception {
        connect();
        IMLoginManager.instance().loginMsgServer("test5", PWD);
        // The user id is set only once the login is accepted.
        waitUntil(() -> AppDefault.DEF_USER_ID == 1001);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The intent's component is set to the screen; a null intent is passed on unchanged.
        T a = Robolectric.buildActivity(cls, intent == null ? null : intent.setClass(app, cls)).setup().get();
        opened.add(a);
        return a;
    }

    /** Title and text of the notification with that id, or null. */
    private static String note(NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static String started(Activity a) {
        // Takes the next started intent, so repeated calls read the following starts in turn.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }


    /** Shown text of a view in a list row ("" when hidden). */
    private static String text(ListView lst, int pos, int id) {
        // A fresh row view built with no recycled view reflects the adapter's current data.
        TextView t = lst.getAdapter().getView(pos, null, lst).findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void assertRow(ListView lst, int pos, String title, String say, String count) {
        assertEquals(title, text(lst, pos, R.id.tv_title));
        assertEquals(say, text(lst, pos, R.id.tv_say));
        assertEquals(count, text(lst, pos, R.id.tv_count));
    }

    private static ListAdapter items(PullToRefreshListView lst) {
        ListAdapter all = lst.getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps the real adapter in a HeaderViewListAdapter.
        return all == null ? null : ((HeaderViewListAdapter) all).getWrappedAdapter();
    }

    /** The talk at pos; -1: the last. */
    private static Net.talk talk(PullToRefreshListView lst, int pos) {
        // With five talks, pos -1 gives index 4, the last one.
        return (Net.talk) items(lst).getItem(pos < 0 ? items(lst).getCount() + pos : pos);
    }

    /** The user scrolls to the top and drags the list down past its header. */
    private static void pull(PullToRefreshListView lst) {
        // The pull only starts once the list is scrolled to its top.
        lst.getRefreshableView().setSelection(0);
        idle();
        long t = SystemClock.uptimeMillis();
        // A press at y 100, two short moves and a long drag to 900 before release, at x 50.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130}, {MotionEvent.ACTION_MOVE, 140},
            {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] m : moves) {
            lst.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
    }

    /** The user taps "图片" and the gallery hands back a file with this path. */
    private static void pick(Activity a, String path) throws IOException {
        a.findViewById(R.id.lyt_pic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " image/*", request.intent.getAction() + " " + request.intent.getType());
        // The URI is made from the path's hash, so the two picked paths get different URIs.
        Uri uri = Uri.parse("content://gallery.test/images/" + path.hashCode());
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(List.of("_data"));
        // The screen reads the file path from the _data column of this cursor.
        gallery.setResults(new Object[][] {{path}});
        resolver.setCursor(uri, gallery);
        // The bytes are always those of the app icon; the path alone decides whether the pick
        // counts as an image.
        resolver.registerInputStream(uri, new FileInputStream("src/main/res/drawable/icon.png"));
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
