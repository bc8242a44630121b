/*
 * Receives WeChat's reply to a share, stores its result code in the static errCode and in
 * SharePlugin.WX_ERRCODE, and closes itself. The reply can come with a fresh launch or with a new
 * intent.
 */
package com.obvotix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvotix.app.plugin.SharePlugin;
import com.obvotix.app.wx.Constants;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享结果的回调页面：记下结果码交给SharePlugin，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //微信返回的结果码
    public static int errCode;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // handleIntent parses the intent and calls onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest intent if the activity is asked for it
        // again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode先于WX_ERRCODE设置：SharePlugin看到WX_ERRCODE变化后读取errCode
        errCode = resp.errCode;
        SharePlugin.WX_ERRCODE = resp.errCode;
        // The activity has no screen of its own, so it closes as soon as the code is recorded.
        finish();
    }
}
