// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (not served; WeChat is a host
// app): receives the result handleIntent reads.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
