// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (not served; WeChat is a host app).
package com.tencent.mm.sdk.openapi;

public class BaseReq {

    public String transaction;
}
