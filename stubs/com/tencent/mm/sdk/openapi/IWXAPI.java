// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served; WeChat is a host app): never
// reaches WeChat. registerApp remembers the id, sendReq keeps the last request, and handleIntent turns the result
// extras WeChat would send ("_wxapi_baseresp_errcode") into a response for the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class IWXAPI {

    public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

    /** 最近一次registerApp的app id */
    public static volatile String registeredAppId;
    /** 最近一次sendReq的请求 */
    public static volatile BaseReq lastReq;

    IWXAPI() {
    }

    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        handler.onResp(resp);
        return true;
    }
}
