// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXTextObject (not served; WeChat is a host app).
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
