/*
 * Sends text, image or web-page shares through the WeChat SDK. One shared instance creates the API
 * with Constants.APP_ID and registers that id. A share is built by creating one of the inner
 * content classes on that instance. shareByWeixin then takes the content's getKind and toMessage,
 * wraps the message in a send request, picks chat or timeline from shareType and hands it to the
 * API.
 */
package com.obvotix.app.wx;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：文本、图片、网页，分享到聊天(0)或朋友圈(1)
 */
public class WeixinShareManager {

    /** 分享到朋友圈，其他为聊天界面 */
    public static final int WEIXIN_SHARE_TYPE_FRIENDS = 1;

    private static WeixinShareManager instance;
    private IWXAPI wxApi;

    private WeixinShareManager(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        wxApi.registerApp(Constants.APP_ID);
    }

    /**
     * Creates the instance lazily under the class lock. Only the first caller's context is used;
     * contexts passed later are ignored.
     */
    public static synchronized WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    /**
     * 分享内容
     * @param shareContent 文本、图片或网页
     * @param shareType 0：聊天界面，1：朋友圈
     */
    public void shareByWeixin(ShareContent shareContent, int shareType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the kind followed by the millisecond clock, such as "img" and then
        // the current millis. Two shares of one kind get different ids unless they are sent in the
        // same millisecond.
        req.transaction = shareContent.getKind() + System.currentTimeMillis();
        req.message = shareContent.toMessage();
        // Only 1 selects the timeline; 0 and every other value go to the chat session.
        req.scene = shareType == WEIXIN_SHARE_TYPE_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect, and the byte size follows the
        // bitmap's pixel size.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * The content classes are inner, not static, so they can only be created through an instance,
     * as in manager.new ShareContentText(text).
     */
    public abstract class ShareContent {
        protected abstract String getKind();

        protected abstract WXMediaMessage toMessage();
    }

    /**
     * 文本分享
     */
    public class ShareContentText extends ShareContent {
        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        protected String getKind() {
            return "text";
        }

        @Override
        protected WXMediaMessage toMessage() {
            WXTextObject textObject = new WXTextObject();
            textObject.text = content;
            WXMediaMessage msg = new WXMediaMessage(textObject);
            // The same text is used as the description.
            msg.description = content;
            return msg;
        }
    }

    /**
     * 图片分享
     */
    public class ShareContentPic extends ShareContent {
        private Bitmap picture;

        public ShareContentPic(Bitmap picture) {
            this.picture = picture;
        }

        @Override
        protected String getKind() {
            return "img";
        }

        @Override
        protected WXMediaMessage toMessage() {
            WXImageObject imageObject = new WXImageObject();
            imageObject.imageData = bmpToByteArray(picture);
            WXMediaMessage msg = new WXMediaMessage(imageObject);
            // The thumbnail reuses the full image bytes rather than a scaled copy.
            msg.thumbData = imageObject.imageData;
            return msg;
        }
    }

    /**
     * 网页分享，带缩略图
     */
    public class ShareContentWebpage extends ShareContent {
        private String title;
        private String content;
        private String url;
        private Bitmap thumb;

        public ShareContentWebpage(String title, String content, String url, Bitmap thumb) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumb = thumb;
        }

        @Override
        protected String getKind() {
            return "webpage";
        }

        @Override
        protected WXMediaMessage toMessage() {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            // The thumbnail is the whole thumb bitmap compressed as PNG, not scaled down.
            msg.thumbData = bmpToByteArray(thumb);
            return msg;
        }
    }
}
