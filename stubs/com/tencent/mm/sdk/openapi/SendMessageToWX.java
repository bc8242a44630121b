// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (not served; WeChat is a host app).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        /** 发送到聊天界面 */
        public static final int WXSceneSession = 0;
        /** 发送到朋友圈 */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
