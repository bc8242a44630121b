/*
 * Posts a system notification for an incoming chat message unless the user is already looking at
 * it. It checks the foreground activity, fills notification parameters from the message, asks the
 * message manager for the sender's profile, downloads the avatar off the main thread, then hands
 * everything to the shared notification helper. init must run before setMessageNotify, because the
 * static context is used both for the top-activity lookup and for posting.
 */
package com.obvotix.ui.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obvotix.app.Globals;
import com.obvotix.app.R;
import com.obvotix.app.result.IResult;
import com.obvotix.imservice.manager.IMMessageManager;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.protobuf.Net;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.ui.activity.MainMsgListActivity;
import com.obvotix.utils.ActivityUtil;
import com.obvotix.utils.ImageUtil;
import com.obvotix.utils.notification.NotificationHelper;
import com.obvotix.utils.notification.NotificationParams;

public class MessageNotifyHelper {


	/**
	 * Set only by init and read by every notification call; while it is still null,
	 * setMessageNotify fails inside the top-activity lookup.
	 */
	public static Context context=null;

	public static void init(Context ctx){
		context=ctx;
	}
	public static void setMessageNotify(final MessageItemModel talk){
		//先确定当前顶层的activity
		sendNotify(context,talk,ActivityUtil.getTopActivityName(context));
	}

	private static void sendNotify(final Context context,final MessageItemModel talk,String currActivity){

		// No notification is posted while the message list activity is in the foreground.
		if(currActivity.equals(MainMsgListActivity.class.getName())){
			return ;
		}

		// Skipped only when the open chat's other user is this sender; a chat with anyone else on
		// screen still gets the notification.
		if(currActivity.equals(ChatFragmentActivity.class.getName())&&talk.getSendUserId()==ChatFragmentActivity.OtherId){
			return;
		}
		if(talk.getSay()==null){
			return;
		}
		// The sender's user id becomes the notification id, and the text shows the unread count
		// before the content, e.g. count 3 and "hi" give "[3条]hi".
		final NotificationParams params=new NotificationParams(0,R.drawable.icon);
		params.setId(talk.getSendUserId());
		params.setMessage("[" + talk.getCount() + "条]" + talk.getSay());

		IMMessageManager.instance().getUserInfo(String.valueOf(talk.getSendUserId()), new IResult<Net.get_user_info_res>() {
			@Override
			public void onSuccess(final Net.get_user_info_res item) {
				super.onSuccess(item);
				// The avatar fetch is network I/O, so it runs in doInBackground; onPostExecute
				// then posts the notification back on the main thread.
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params2) {
						params.setHeadUrl(item.getIcon());
						params.setTitle(item.getNickname());// 设置标题
						Bitmap bitmap=null;
						try {
							// A failed download is only logged, so the notification is still sent,
							// just with a null image.
							bitmap = ImageUtil.getImage(Globals.IM_IMAGE_URL+item.getIcon());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap bitmap) {
						params.setImage(bitmap);
						params.setAimActivity(ChatFragmentActivity.class);
						NotificationHelper notify=NotificationHelper.getInstance(context);
						notify.sendNotification(params);
					}
				}.execute();
			}
			@Override
			public void onFailure(IResult.ResultError error, String errorMsg) {
				super.onFailure(error, errorMsg);

			}
		});
  	}
}
