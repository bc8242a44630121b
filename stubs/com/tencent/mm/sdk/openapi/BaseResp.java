// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (not served; WeChat is a host app): the
// result WeChat returns (0 success, -2 cancelled, -4 denied).
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public int errCode;
}
