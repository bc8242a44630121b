/*
 * Hosts the Cordova web page and turns specially shaped navigation URLs into native actions.
 * checkURL tests each URL for `$`-separated key:value segments and then opens the message list or
 * a chat screen, saves login details and signs into the IM server, or logs out. It returns false
 * for the cases it handles itself. The "userInfo" preferences, whose fMallState value "1" gates
 * chat and message-list actions, and the static AppDefault flags are shared with the IM, network
 * and event handlers. onCreate loads the start page, registers the push-jump receiver and network
 * observers, and schedules an IM login. Back presses round-trip through injected JavaScript and
 * the "demo" bridge.
 */
package com.obvotix.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obvotix.app.jpush.JPushHelper;
import com.obvotix.httpservice.OkHttpUtils;
import com.obvotix.httpservice.callback.StringCallback;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.SocketEvent;
import com.obvotix.imservice.event.UIChangeEvent;
import com.obvotix.imservice.manager.IMLoginManager;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.ui.activity.MainMsgListActivity;
import com.obvotix.ui.widget.customDialog.CustomDialog;
import com.obvotix.utils.ActivityUtil;
import com.obvotix.utils.SpUtil;
import com.obvotix.utils.TextUtils;
import com.obvotix.utils.UrlUtils;
import com.obvotix.utils.netstatus.NetChangeObserver;
import com.obvotix.utils.netstatus.NetStateReceiver;
import com.obvotix.utils.netstatus.NetUtils;
import com.obvotix.utils.netstatus.NetworkConnectChangedReceiver;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import okhttp3.Request;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

/**
 * 功能描述：主界面Activity，主要逻辑写在此
 */
@SuppressLint("NewApi")
public class MainActivity extends CordovaActivity {

    /**
     * Holds the last URL passed to checkURL, or the start URL from the launching intent; onResume
     * reloads the page when it contains "user/index".
     */
    String url = null;
    /**
     * Preferences store named "userInfo" holding the login details. It is created in onCreate
     * before checkURL reads it, and each loginIMServer call replaces it.
     */
    private SpUtil spUtil;
    /**
     * Created with the activity on the UI thread, so delayed IM logins posted here run on the main
     * thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Forwards connect and disconnect callbacks from NetStateReceiver to onNetworkConnected and
     * onNetworkDisConnected; it is removed again in onDestroy.
     */
    protected NetChangeObserver mNetChangeObserver = null;
    private NetworkConnectChangedReceiver netReceiver;
    /**
     * Returned by NetStateReceiver after registering on the application context, so onDestroy
     * unregisters it from that same context.
     */
    private BroadcastReceiver netStateReceiver;
    /**
     * Handles the push-jump broadcast, which only senders holding the JPUSH_MESSAGE permission can
     * deliver, and loads the URL it carries, adding a scheme if one is missing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取传过来的变量

            if (intent.getAction().equals(MyAction.JPUSH_JUMP_URL)) {
                // This local shadows the field, so a pushed URL is not recorded in this.url.
                String url = intent.getStringExtra("url");
                loadUrl(addHttp(url));
            }

        }
    };


    /**
     * Called with each URL the page navigates to. The flags come only from substring tests, so a
     * key may sit anywhere in the URL, but the handlers below read segments by position after
     * splitting on "$". Returns false whenever it acts natively. Returns true for a URL that
     * matches no action, including one that only closes the activity through "$toMsgList:".
     */
    @Override
    public boolean checkURL(String url) {

        // Recorded before any branch runs, so onResume always sees the most recent navigation.
        this.url = url;
        boolean isLogin = url.contains("userid") && url.contains("userName") &&
                url.contains("userPhoto") && url.contains("Password")
                && url.contains("FoodMallState");//用户已经登录
        boolean isLoginSuc = false;
        boolean isLogout = url.contains("foodmallstatechanged:0$");
        boolean isChat = url.contains("ZXChatAction$") && url.contains("toUserId") &&
                url.contains("userNick") && url.contains("saleNick") && url.contains("userPhoto") && url.contains("saleId");
        boolean isFuMallQuit = url.contains("notice:");
        boolean isJumpToMsgList = url.contains("buyer") && url.contains("toImList");//跳转到消息中心
        boolean isChatToKF = url.contains("KFChatAction$") && url.contains("toUserId") &&
                url.contains("userNick") && url.contains("saleNick") &&
                url.contains("userPhoto") && url.contains("saleId");//点击客服
        boolean isBackToMsglist = url.contains("$toMsgList:");//返回到消息列表

        spUtil.getString("fMallState");//获取用户是否登录的标识
        if (isJumpToMsgList && spUtil.getString("fMallState").equals("1")) {
            Intent intent = new Intent();
            try {
                // Takes the text between the first "?" and the first "&" and keeps what follows
                // "=", so "...?count=3&..." yields "3". If "&" is missing or comes before "?",
                // substring throws; the error is printed and the list opens without the count.
                String countParam = url.substring(url.indexOf("?") + 1, url.indexOf("&"));
                intent.putExtra(MainMsgListActivity.SYSTEM_MSG_COUNT, countParam.substring(countParam.indexOf("=") + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setClass(this, MainMsgListActivity.class);
            startActivity(intent);
            return false;
        } else {

            // The "$toMsgList:" marker closes this activity, but checking continues, so the same
            // URL can still reach the branches below.
            if (isBackToMsglist) {
                finish();
            }


            // Chat needs fMallState "1"; without it the request falls through to the log-in dialog
            // at the end.
            if (isChat && spUtil.getString("fMallState").equals("1")) {
                // split takes a regex, hence the escaped "$". Segments 1 to 5 are "key:value", and
                // the value after the first colon is kept.
                String[] info = url.split("\\$");
                String prodId = info[1].substring(info[1].indexOf(":") + 1, info[1].length());
                String prodImg = info[2].substring(info[2].indexOf(":") + 1, info[2].length());
                String userHead = info[3].substring(info[3].indexOf(":") + 1, info[3].length());
                String otherNick = info[4].substring(info[4].indexOf(":") + 1, info[4].length());
                // The id ends at the first "&" in segment 5, so "saleId:42&x=1" gives "42". That
                // segment must therefore contain "&".
                String otherId = info[5].substring(info[5].indexOf(":") + 1, info[5].length()).substring(0, info[5].substring(info[5].indexOf(":") + 1, info[5].length()).indexOf("&"));
                Log.e("--------From JS-------", "otherId = " + otherId);
                // The id is compared as text with the default user id. A match shows a toast
                // refusing a chat with oneself instead of opening the chat screen.
                if (!otherId.equals(String.valueOf(AppDefault.DEF_USER_ID))) {
                    Intent intent = new Intent();
                    intent.putExtra(ChatFragmentActivity.OTHER_USERID_STR, otherId);
                    intent.putExtra(ChatFragmentActivity.OTHER_HEAD, userHead);
                    intent.putExtra(ChatFragmentActivity.OTHER_NICK, URLDecoder.decode(otherNick));

                    intent.setClass(this, ChatFragmentActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "不能和自己进行聊天", Toast.LENGTH_LONG).show();
                }

                return false;
            } else if (isChatToKF && spUtil.getString("fMallState").equals("1")) {//与客服聊天
                // Customer-service chat parses the same five segments as the chat branch.
                String[] info = url.split("\\$");
                String prodId = info[1].substring(info[1].indexOf(":") + 1, info[1].length());
                String prodImg = info[2].substring(info[2].indexOf(":") + 1, info[2].length());
                String userHead = info[3].substring(info[3].indexOf(":") + 1, info[3].length());
                String otherNick = info[4].substring(info[4].indexOf(":") + 1, info[4].length());
                String otherId = info[5].substring(info[5].indexOf(":") + 1, info[5].length()).substring(0, info[5].substring(info[5].indexOf(":") + 1, info[5].length()).indexOf("&"));
                Log.e("--------From JS-------", "otherId = " + otherId);
                Intent intent = new Intent();
                // Unlike the chat branch, the id is passed as an int, so a non-numeric id throws
                // NumberFormatException, and there is no self-chat check; IS_KF marks the service
                // conversation.
                intent.putExtra(ChatFragmentActivity.OTHER_USERID, Integer.parseInt(otherId));
                intent.putExtra(ChatFragmentActivity.OTHER_HEAD, userHead);
                intent.putExtra(ChatFragmentActivity.OTHER_NICK, URLDecoder.decode(otherNick));
                intent.putExtra(ChatFragmentActivity.IS_KF, true);

                intent.setClass(this, ChatFragmentActivity.class);
                startActivity(intent);
                return false;
            } else if (!isChat && !isChatToKF && !isJumpToMsgList) {

                // Login URL: segments 0 to 4 are read as user id, user name, photo, password and
                // FoodMall state, so the page must send them in that order.
                if (isLogin && !isLoginSuc) {//走网页登录enter
                    String[] info = url.split("\\$");
                    String userImId = info[0].substring(info[0].indexOf(":") + 1, info[0].length());
                    String userName = info[1].substring(info[1].indexOf(":") + 1, info[1].length());
                    String userHead = info[2].substring(info[2].indexOf(":") + 1, info[2].length());
                    String userPwd = info[3].substring(info[3].indexOf(":") + 1, info[3].length());
                    String fMallState = info[4].substring(info[4].indexOf(":") + 1, info[4].length());
                    String registId = JPushHelper.getRegistrationID(this);

                    Log.e("--------From JS-------", "userImId = " + userImId);

                    // The push registration id is saved with the login so that a later logout can
                    // unbind it from the account on the server.
                    spUtil.save("registId", registId);
                    spUtil.save("userImId", userImId);
                    spUtil.save("userName", userName);
                    spUtil.save("userHead", userHead);
                    spUtil.save("userPwd", userPwd);
                    spUtil.save("fMallState", fMallState);

                    // After an explicit logout with the socket down, the socket manager is
                    // restarted instead of calling a direct login. Otherwise loginIMServer reads
                    // the credentials just saved, so the saves must come first.
                    if(AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_LOGOUT_BY_USER && !IMSocketManager.instance().isSocketConnect()) {
                        IMSocketManager.instance().onRestart();
                    } else {
                        loginIMServer();
                    }
                    String requestUrl = UrlUtils.getUrl("setIMIDByAccount", null);
                    // Binds this device's registration id to the account on the server; the
                    // response is only logged.
                    OkHttpUtils
                            .post()
                            .url(requestUrl)
                            .addParams("account", userName)
                            .addParams("imid", registId)
                            .build()
                            .execute(new StringCallback() {


                                @Override
                                public void onResponse(String response) {
                                    if (response.equals("1")) {
                                        //服务器修改成功
                                    }
                                    Log.d("res", response);
                                }

                                @Override
                                public void onError(Request request, Exception e) {
                                    Log.d("err", e.toString().trim());
                                }
                            });

                    return false;
                } else if (isLogout) {
                    // The state is set to logged-out-by-user before disconnecting; the login
                    // branch checks this state to decide on a socket restart. AUTO_FLAG is reset
                    // to 0.
                    AppDefault.IMLOGINSTATE = LoginEvent.USER_STATES_LOGOUT_BY_USER;
                    IMSocketManager.instance().disconnectMsgServer();
                    AppDefault.AUTO_FLAG = 0;
                    String requestUrl = UrlUtils.getUrl("setIMIDByAccount", null);
                    // Unbinds the registration id by sending an empty account. The id is read
                    // before the preferences are cleared. They are cleared on a "1" response or on
                    // error, and kept on any other response.
                    OkHttpUtils
                            .post()
                            .url(requestUrl)
                            .addParams("account", "")
                            .addParams("imid", spUtil.getString("registId"))
                            .build()
                            .execute(new StringCallback() {


                                @Override
                                public void onResponse(String response) {
                                    if (response.equals("1")) {
                                        //服务器修改成功
                                        spUtil.clear();
                                    }
                                }

                                @Override
                                public void onError(Request request, Exception e) {
                                    spUtil.clear();
                                }
                            });

                    return false;
                }

            } else {//用户未登录时点击聊天选项，提示先登录
                // Shown when a chat or message-list URL arrives while fMallState is not "1". Both
                // buttons only close the dialog, and the URL is not loaded.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("请先登录");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
                return false;
            }

        }


        return true;
    }

    /**
     * 登录IM服务器
     */
    private void loginIMServer() {
        // Recreates the preference wrapper so that credentials just saved by checkURL are read.
        // Login is skipped when the user name or password is empty, and any exception from the
        // login call is only logged.
        spUtil = new SpUtil(MainActivity.this, "userInfo");
        String userName = spUtil.getString("userName");
        String userPwd = spUtil.getString("userPwd");
        if (TextUtils.isNotEmpty(userPwd) && TextUtils.isNotEmpty(userName)) {

            try {
                IMLoginManager.instance().loginMsgServer(userName, userPwd);
            } catch (Exception e) {
                Log.e("-------AutoLogin----", "Failed" + e.toString().trim());
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Priority 100 makes this subscriber receive SocketEvent and LoginEvent ahead of
        // lower-priority subscribers; it is unregistered in onDestroy.
        EventBus.getDefault().register(this, 100);
        spUtil = new SpUtil(MainActivity.this, "userInfo");
        try {
            // getExtras() is null when the launching intent carries no extras. The exception is
            // caught and url stays null, so launchUrl loads instead.
            url = getIntent().getExtras().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置cookie
        try {
            // Strips the scheme and path, leaving the host used as the cookie domain.
            String cookieDomain = pickupDomain("http://m.shop.example/mobile");
            LOG.i("MainActivity", "cookieDomain: " + cookieDomain);
            // Below API 19 a CookieSyncManager is created and started before CookieManager is
            // used.
            if (Build.VERSION.SDK_INT < 19) {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                cookieSyncManager.startSync();
            }
            CookieManager cookieManager = CookieManager.getInstance();
            // Sets the same "InPhonegap=true" cookie both for an empty URL and for the extracted
            // host.
            cookieManager.setCookie("", "InPhonegap=true;path=/");
            cookieManager.setCookie(cookieDomain, "InPhonegap=true;path=/");

        } catch (Exception e) {
            LOG.d(TAG, "Add cookie of 'InPhonegap' error: " + e);
        }

        //检查版本更新
        try {
            UpdateManager updateMgr = new UpdateManager(MainActivity.this);
            updateMgr.checkUpdate();   //检查更新
        } catch (Exception e) {
            LOG.d(TAG, "Check and update error: " + e);
        }


        // A URL from the launching intent takes precedence over launchUrl. Resetting it to ""
        // afterwards keeps onResume from reloading until checkURL records a new URL.
        if (url != null) {
            loadUrl(addHttp(url));
            url = "";
        } else {
            loadUrl(launchUrl);
        }
        // Registers the push-jump receiver so that only senders holding JPUSH_MESSAGE reach it.
        registerBoradcastReceiver();

        //注册网络监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netReceiver = new NetworkConnectChangedReceiver();
        // Wi-Fi and connectivity changes go to NetworkConnectChangedReceiver, which is registered
        // on this activity and unregistered in onDestroy.
        registerReceiver(netReceiver, filter);

        mNetChangeObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                super.onNetConnected(type);
                MainActivity.this.onNetworkConnected(type);
            }

            @Override
            public void onNetDisConnect() {
                super.onNetDisConnect();
                MainActivity.this.onNetworkDisConnected();
            }
        };
        NetStateReceiver.registerObserver(mNetChangeObserver);
        netStateReceiver = NetStateReceiver.registerNetworkStateReceiver(getApplicationContext());


        //延迟登录IM服务器
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginIMServer();
            }
        }, 500);

        // Must run after the web view exists; the back-key script calls the bridge by the name it
        // registers.
        addJSInterface();

    }


    private String addHttp(String url) {
        if (url.indexOf("://") <= 1) {
            url = "http://" + url;
        }
        return url;
    }

    //从URL中提取domain
    private String pickupDomain(String url) {
        //去掉protocol部分
        int pos = url.indexOf("://");
        if (pos >= 0) {
            url = url.substring(pos + 3);
        }
        //去掉path部分
        pos = url.indexOf("/");
        if (pos >= 0) {
            url = url.substring(0, pos);
        }
        return url;
    }


    private void onNetworkConnected(NetUtils.NetType type) {
        // Restarts the socket only when a known previous type changes, for example Wi-Fi to
        // mobile. When the previous type is NONE, the new type is only recorded.
        if (AppDefault.IMNETSTATE != NetUtils.NetType.NONE && AppDefault.IMNETSTATE != type)//网络类型切换时重连
        {
            IMSocketManager.instance().onRestart();
            Log.e("connect", "连接");
        }
        AppDefault.IMNETSTATE = type;
    }

    private void onNetworkDisConnected() {
        //判断整个connection是否断开
        if (!IMSocketManager.instance().isSocketConnect()) {
            // Disconnects the message server only when the socket manager reports it is no longer
            // connected.
            IMSocketManager.instance().disconnectMsgServer();
        }
        Log.e("disconnect", "断开捕获");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with JPushHelper.onPause in onPause.
        JPushHelper.onResume(this);
        // Reloads when the last URL recorded by checkURL points at "user/index".
        if(url!=null && url.contains("user/index")) {//URL包含user/index时刷新页面
            appView.reload();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushHelper.onPause(this);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The same action string is used as the Intent action by broadcasts that MyAction-aware
        // senders emit.
        myIntentFilter.addAction(MyAction.JPUSH_JUMP_URL);

        // 注册广播
        registerReceiver(receiver, myIntentFilter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    public void onDestroy() {
        // Each call undoes a registration made in onCreate; the network-state receiver belongs to
        // the application context and is removed from there.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        unregisterReceiver(netReceiver);
        NetStateReceiver.removeObserver(mNetChangeObserver);
        getApplicationContext().unregisterReceiver(netStateReceiver);
    }


    /**
     * 处理网络事件
     * @param socketEvent
     */
    public void onEventMainThread(SocketEvent socketEvent) {

        // EventBus delivers events to methods named onEventMainThread on the main thread, choosing
        // the method by event type.
        switch (socketEvent) {
            case CONNECT_MSG_SERVER_SUCCESS:
                IMSocketManager.instance().isSocketConnect();
                break;
            default:
                break;
        }

    }

    /**
     * 处理登录事件
     * @param loginEvent
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        switch (loginEvent) {
            // When kicked, logs in again with the stored credentials.
            case USER_STATES_KICKED:
                loginIMServer();
                break;
            case USER_STATES_RELOGIN:
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1000);

                // The reconnect dialog appears only when the socket is up, the recorded state is
                // KICKED and this activity is the top one.
                if (IMSocketManager.instance().isSocketConnect() && AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_KICKED && ActivityUtil.getTopActivityName(this).equals(this.getClass().getName())) {
                    showDialog();
                }
                break;
            case UESR_STATES_RECONNCET_BY_KICKED:
                // Reconnect after a kick restarts the socket manager rather than calling
                // loginIMServer.
                IMSocketManager.instance().onRestart();
                break;
            case USER_STATES_LOGIN_BY_LOGOUT:
                loginIMServer();
                break;
            case USER_STATES_SWITCH_NET_BY_USER:
                loginIMServer();
                break;
            default:
                break;
        }

    }

    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("你已在其他设备登陆，若不重连会导致本机消息收不到");
        // Reconnect posts loginIMServer to the UI thread with no delay and then dismisses the
        // dialog.
        builder.setPositiveButton("重连", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginIMServer();
                    }
                }, 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog and broadcasts CLOSE_IM_ACTIVITY to
                        // subscribers.
                        dialog.cancel();
                        EventBus.getDefault().post(UIChangeEvent.CLOSE_IM_ACTIVITY);
                    }
                });

        builder.create().show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Defines a function that reports through window.demo.clickOnAndroid whether the page
            // defines getWebGoBack, sending "false" on any script error. The second call runs that
            // function. Returning false without calling super leaves the actual back action to
            // clickOnAndroid.
            String javascript = "javascript:function isExitsFunction() {try {if (typeof(getWebGoBack) == 'function') {  window.demo.clickOnAndroid('true');}else{window.demo.clickOnAndroid('false');}} catch(e) {window.demo.clickOnAndroid('false');}}";
            loadJS(javascript);
            javascript = "javascript:isExitsFunction()";
            loadJS(javascript);
            return false;

        }


        return super.onKeyDown(keyCode, event);


    }

    //添加一个JavaScript接口
    public void addJSInterface() {
        // The name "demo" must match window.demo in the script injected by onKeyDown.
        appView.addJavascriptInterface(new JavaScriptInterface(), "demo");
    }

    public final class JavaScriptInterface {

        @JavascriptInterface
        public void clickOnAndroid(final String result) {


            // Bridge calls arrive on a WebView background thread, so the work moves to the UI
            // thread before touching the view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "true" lets the page handle back through getWebGoBack. Otherwise the web
                    // history goes back, and when there is no history left the activity finishes.
                    if (result.equals("true")) {
                        loadJS("javascript:getWebGoBack()");
                    } else {
                        boolean isBack = appView.goBack();
                        if (isBack == false)
                            finish();
                    }
                }
            });

        }

    }
}
