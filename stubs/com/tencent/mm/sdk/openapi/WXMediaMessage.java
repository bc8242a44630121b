// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (not served; WeChat is a host app).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** 文本、图片或网页 */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
