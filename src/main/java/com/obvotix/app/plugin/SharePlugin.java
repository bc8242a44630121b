/*
 * Cordova plugin that turns a JavaScript "wxshare" call into a WeChat share of a webpage, plain
 * text or picture, then reports the outcome back to JavaScript. execute dispatches on the action
 * name. WXShare validates the JSON parameters and chooses the share kind from which of title, url
 * and pic are present. When a picture is needed it downloads it through getLocalOrNetBitmap, then
 * hands the content to WeixinShareManager. A background thread then polls the shared static
 * WX_ERRCODE until it holds a value other than 1, answers the callback and resets it to 1 for the
 * next share.
 */
package com.obvotix.app.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obvotix.app.wx.WeixinShareManager;
import com.obvotix.app.wxapi.WXEntryActivity;
import com.obvotix.utils.StringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin extends CordovaPlugin {
    private String TAG = SharePlugin.class.getSimpleName();
    private IWXAPI api;
    //1：等待分享结果；其他值为微信返回的结果码
    public static volatile Integer WX_ERRCODE=1;
    /**
     * Only the "wxshare" action is handled; any other action reports an error through the callback
     * and returns false, which tells Cordova the action was not handled.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        if(action.equals("wxshare")){
            ret = WXShare(args, callbackContext);
        }else{
            callbackContext.error("[{errCode:'-1',description:'未找到请求的对应Action，请检查方法是否有过改动'}]");
        }
        return ret;
    }


    /**
     * 微信分享 android
     * @param args
     * @param callbackContext
     * @return
     */
    private boolean WXShare(final JSONArray args, final CallbackContext callbackContext){
        // Returns true once a share has been started and the result thread launched. Validation
        // failures report through callbackContext.error and return false. Any exception is logged
        // and reported as an unknown error; for example, a missing first argument leaves
        // shareParams null, and the following optString call throws.
        try {
            JSONObject shareParams = args.optJSONObject(0);
            String title=shareParams.optString("title");//标题
            String content=shareParams.optString("content");//描述
            String url=shareParams.optString("url");//要跳转的url
            String pic=shareParams.optString("pic");//图片
            String shareType=shareParams.optString("shareType");//分享类型，0或1
            int type=0;
            // A missing shareType keeps type 0. Only "0" or "1" pass the check, so parseInt cannot
            // throw here.
            if (!StringUtil.isNullOrEmpty(shareType)){
                if(!shareType.equals("0")&&!shareType.equals("1")){
                    callbackContext.error("[{errCode:'-1',description:'请传入合法的分享类型！'}]");
                    return false;
                }
                type = Integer.parseInt(shareType);
            }


            Bitmap bmp;    //the bitmap to send

            // The share kind follows from which of title, url and pic are non-empty: all three
            // give a webpage with a thumbnail, none gives a text share of content, and pic alone
            // gives an image share. Any other mix, such as a title without a url, is rejected
            // below.
            if(!StringUtil.isNullOrEmpty(title)&&!StringUtil.isNullOrEmpty(url)&&!StringUtil.isNullOrEmpty(pic)){//网页分享，并携带图片
                bmp=getLocalOrNetBitmap(pic);
                // The picture is scaled to an 80x80 thumbnail. A null bmp from a failed load makes
                // this call fail, and the exception reaches the outer catch.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(cordova.getActivity());
                WeixinShareManager.ShareContentWebpage webpage = weixinShareManager.new ShareContentWebpage(title,content,url, thumbBmp);
                weixinShareManager.shareByWeixin(webpage,type);
            }else if(StringUtil.isNullOrEmpty(title)&&StringUtil.isNullOrEmpty(url)&&StringUtil.isNullOrEmpty(pic)){//只有文本传入，表示为文本分享
                WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(cordova.getActivity());
                WeixinShareManager.ShareContentText shareContentText= weixinShareManager.new ShareContentText(content);
                weixinShareManager.shareByWeixin(shareContentText,type);
            }else if(StringUtil.isNullOrEmpty(title)&&StringUtil.isNullOrEmpty(url)&&!StringUtil.isNullOrEmpty(pic)){//只有图片传入，表示为图片分享
                bmp=getLocalOrNetBitmap(pic);
                // Image shares send the same 80x80 scaled copy, not the full-size bitmap.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(cordova.getActivity());
                WeixinShareManager.ShareContentPic shareContentPic= weixinShareManager.new ShareContentPic(thumbBmp);
                weixinShareManager.shareByWeixin(shareContentPic,type);
            } else{
                callbackContext.error("[{errCode:'-1',description:'传入的参数不合法！'}]");
                return false;
            }
            // The result is awaited off the calling thread. The runnable polls WX_ERRCODE every
            // 500 ms, then maps 0, -2 and -4 to messages; any other code falls to the default
            // text.
            Runnable resultRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        while(WX_ERRCODE == 1){//等待微信分享结果的返回！
                            Thread.sleep(500);
                        }
                        String description=null;
                        switch (WX_ERRCODE){//分享返回
                            case 0:{
                                description="分享成功!";
                                break;
                            }
                            case -2:{
                                description="用户取消分享!";
                                break;
                            }
                            case -4:{
                                description="用户拒绝分享!";
                                break;
                            }
                            default:{
                                description="其他返回";
                            }
                        }

                        // Every outcome, including cancel and deny, goes through success; the
                        // errCode inside the string comes from WXEntryActivity.errCode. Resetting
                        // WX_ERRCODE to 1 afterwards makes the next share wait again.
                        callbackContext.success("[{errCode:'"+ WXEntryActivity.errCode+"',description:'"+description+"'}]");
                        WX_ERRCODE = 1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            Thread resultThread = new Thread(resultRunnable);
            resultThread.start();
            // Returns before the share result is known; the callback is answered later from
            // resultThread.
            return true;
        }catch (Exception e){
            Log.e(TAG, e.toString());
            callbackContext.error("[{errCode:'-1',description:'未知异常！'}]");
        }
        return false;
    }



    /**
     * 根据地址加载Bitmap
     * @param url
     * @return Bitmap
     */
    private Bitmap getLocalOrNetBitmap(String url) {
        // Opens the address with java.net.URL, so any scheme URL supports can be used. It reads
        // the whole stream into memory in 2048-byte chunks and decodes it with BitmapFactory. It
        // returns null if opening, reading or decoding fails.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            InputStream in = new BufferedInputStream(myFileUrl.openStream(), 2048);
            System.out.println("Available bytes:" + in.available());
            ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
            byte[] temp = new byte[2048];
            int size = 0;
            // read returns -1 at end of stream; each pass copies only the size bytes actually
            // read.
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            in.close();
            byte[] content = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

}
