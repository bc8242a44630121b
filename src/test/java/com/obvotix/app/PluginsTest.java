/*
 * Drives the Cordova plugins through the page bridge of the web shell opened by a WebShellTest
 * helper. exec calls the cordovaBridge JavaScript interface directly, and page reads the last
 * script evaluated in the WebView, which is the callbackFromNative call carrying the plugin's
 * answer. Share tests serve a picture through TestServers and read what the plugin sent to IWXAPI
 * from its static lastReq. reset clears those statics and the served picture after each test so
 * nothing carries over.
 */
package com.obvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.obvotix.TestServers;
import com.obvotix.app.plugin.SharePlugin;
import com.obvotix.app.wx.Constants;
import com.obvotix.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;

import org.apache.cordova.CordovaActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Picture on the test web host: the first share test serves it, and otherwise it answers 404.
     */
    static final String PIC = "http://m.shop.example/mobile/p.png";
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Used only for its open, reset and web helpers.
     */
    private final WebShellTest shell = new WebShellTest();

    @BeforeClass
    public static void servers() throws IOException {
        TestServers.imServer();
    }

    @After
    public void reset() throws Exception {
        shell.reset();
        // A null body removes the page, so later requests for the picture get 404.
        TestServers.serve("/mobile/p.png", (String) null);
        IWXAPI.lastReq = null;
        IWXAPI.registeredAppId = null;
    }

    /** The page calls cordovaBridge.exec(service, action, callbackId, args); answers what the page is called back with. */
    static String exec(MainActivity a, String service, String action, String args) {
        ((CordovaActivity.PluginBridge) shadowOf(WebShellTest.web(a)).getJavascriptInterface("cordovaBridge")).exec(service, action, "cb", args);
        return page(a);
    }

    static String page(MainActivity a) {
        return shadowOf(WebShellTest.web(a)).getLastEvaluatedJavascript();
    }

    @Test
    public void wxShareSendsEachKindAndThePageGetsWeChatsResult() throws IOException {
        TestServers.serve("/mobile/p.png", Base64.decode(PNG, 0));
        MainActivity a = shell.open(null);
        String[] shares = {"{title:'Tea',content:'Green tea',url:'http://m.shop.example/mobile/goods/1',pic:'" + PIC + "',shareType:'1'}",
            "{content:'Hello',shareType:''}", "{pic:'" + PIC + "',shareType:'0'}", "{content:'Again'}"};
        // Each result code pairs by index with the description the page should get back, and -5
        // checks the plugin's catch-all answer.
        int[] codes = {0, -2, -4, -5};
        String[] answers = {"分享成功!", "用户取消分享!", "用户拒绝分享!", "其他返回"};
        for (int i = 0; i < shares.length; i++) {
            // Each pass waits until WX_ERRCODE is 1 again, the value the reject test expects once
            // its calls are done, before it sends the next share.
            TestServers.waitUntil(() -> SharePlugin.WX_ERRCODE == 1);
            exec(a, "SharePlugin", "wxshare", "[" + shares[i] + "]");
            SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
            // Only the first share, with shareType '1', expects scene 1. The others, including the
            // one with no shareType, expect 0.
            assertEquals(i == 0 ? 1 : 0, req.scene);
            // Creating WXEntryActivity with the errcode extra delivers the share result that the
            // plugin then reports to the page.
            Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(IWXAPI.EXTRA_ERRCODE, codes[i])).create();
            String answer = "cordova.callbackFromNative(\"cb\", true, \"[{errCode:'" + codes[i] + "',description:'" + answers[i] + "'}]\")";
            // The answer does not reach the page at once, so the test runs the looper until the
            // page's last script equals the expected callback.
            TestServers.waitUntil(() -> answer.equals(page(a)));
            // The first share must be a web page with title, description and thumbnail, the third
            // a picture, and the rest plain text.
            if (i == 0) {
                assertEquals("http://m.shop.example/mobile/goods/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                assertEquals("Tea", req.message.title);
                assertEquals("Green tea", req.message.description);
                assertNotNull(req.message.thumbData);
            } else if (i == 2) {
                assertNotNull(((WXImageObject) req.message.mediaObject).imageData);
            } else {
                assertEquals(i == 1 ? "Hello" : "Again", ((WXTextObject) req.message.mediaObject).text);
            }
        }
    }

    @Test
    public void wxShareRejectsBadTypeBadMixUnknownActionAndMissingPicture() {
        MainActivity a = shell.open(null);
        // Each row holds an action, an argument object and a fragment the failure callback must
        // contain. The rows cover shareType '2', a title and content with no url or pic, an
        // unknown action, and a picture the web host answers with 404.
        String[][] bad = {{"wxshare", "{content:'x',shareType:'2'}", "请传入合法的分享类型！"},
            {"wxshare", "{title:'Tea',content:'x'}", "传入的参数不合法！"},
            {"wxpay", "{content:'x'}", "未找到请求的对应Action"},
            {"wxshare", "{pic:'http://m.shop.example/mobile/none.png'}", "未知异常！"}};
        for (String[] call : bad) {
            String answer = exec(a, "SharePlugin", call[0], "[" + call[1] + "]");
            assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"cb\", false, ") && answer.contains(call[2]));
        }
        // None of the bad calls may reach IWXAPI, and WX_ERRCODE must stay at 1.
        assertEquals(null, IWXAPI.lastReq);
        assertEquals(1, (int) SharePlugin.WX_ERRCODE);
    }

    @Test
    public void testPluginAnswersOkForAnyAction() {
        MainActivity a = shell.open(null);
        for (String action : new String[] {"pay", "query"}) {
            assertEquals("cordova.callbackFromNative(\"cb\", true, \"{code:0,msg:'test'}\")", exec(a, "TestPlugin", action, "[{\"id\":1}]"));
        }
    }

    @Test
    public void appRegisterRegistersWeChatAppIdOnAnyBroadcast() {
        // One broadcast carries the refresh action, and the other an unrelated action sent
        // directly to AppRegister. Both must end with Constants.APP_ID registered.
        for (Intent intent : new Intent[] {new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                new Intent("other").setComponent(new ComponentName(RuntimeEnvironment.getApplication(), AppRegister.class))}) {
            // Cleared on each pass so the second broadcast has to register the id again by itself.
            IWXAPI.registeredAppId = null;
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            TestServers.waitUntil(() -> Constants.APP_ID.equals(IWXAPI.registeredAppId));
        }
    }
}
