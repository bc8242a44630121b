// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXImageObject (not served; WeChat is a host app).
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
}
