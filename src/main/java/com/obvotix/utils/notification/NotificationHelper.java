/*
 * Posts chat-message notifications through one shared instance, created lazily, which keeps the
 * first caller's Context and the system NotificationManager in static fields. sendNotification
 * first builds an optional tap intent that opens the target activity with the sender's details. It
 * then posts either a NotificationCompat build, when a bitmap is supplied, or a directly
 * configured Notification otherwise. Both are posted under the params id, and clear cancels by
 * that same id.
 */
package com.obvotix.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvotix.app.R;
import com.obvotix.ui.activity.ChatFragmentActivity;

public class NotificationHelper {
	private static Context context;
	private static NotificationHelper instance;
	private static NotificationManager manager;

	/**
	 * Only the first call's context is stored; later calls return the same instance and ignore
	 * their argument.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper();
			NotificationHelper.context = context;
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return instance;
	}

	/**
	 * 发送通知.
	 * 
	 * @param params
	 *            the model
	 */
	@SuppressWarnings("deprecation")
	public void sendNotification(NotificationParams params) {
		// 1.Intent启开Notification
		Notification notification = new Notification(
				R.drawable.popup, null,
				System.currentTimeMillis());
		// Stays null when no target activity is set, so the posted notification then carries no
		// tap intent.
		PendingIntent contentItent = null;

		// Both paths open the chat with its extras; each sender's tap intent is its own (request
		// code: the sender's id).
		if (params.getAimActivity() != null) {
			Intent notificationIntent = new Intent(context,
					params.getAimActivity());
			notificationIntent.putExtra(ChatFragmentActivity.OTHER_USERID,
					params.getId());
			notificationIntent.putExtra(ChatFragmentActivity.OTHER_HEAD,
					params.getHeadUrl());
			// The offline count is always passed as 1, one message per notification.
			notificationIntent.putExtra(
					ChatFragmentActivity.OFFLINE_MSG_COUNT, 1);
			notificationIntent.putExtra(ChatFragmentActivity.OTHER_NICK,
					params.getTitle());

			// FLAG_UPDATE_CURRENT makes a repeat post for the same id refresh the extras of the
			// existing PendingIntent instead of keeping the old ones.
			contentItent = PendingIntent.getActivity(context, params.getId(),
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// A bitmap selects the builder path; without one the deprecated Notification fields are
		// set directly.
		if (params.getImage() != null) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			mBuilder.setContentIntent(contentItent);
			// 放置在"消息抽屉"的Notification的图标
			mBuilder.setSmallIcon(R.drawable.icon);
			// 第一次提示消息的时候显示在通知栏上
			mBuilder.setTicker("\u4f60\u6709\u4e00\u6761\u65b0\u6d88\u606f");
			mBuilder.setContentTitle(params.getTitle());
			mBuilder.setContentText(params.getMessage());
			// 通知显示的时间
			mBuilder.setWhen(System.currentTimeMillis());
			// 自己维护通知的消失
			mBuilder.setAutoCancel(true);
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			// 设置声音/振动/灯光效果
			int defaults = 0;
			// Each enabled switch adds its system default; for example, sound and lights with no
			// vibrate gives DEFAULT_SOUND | DEFAULT_LIGHTS.
			if (params.isSound())
				defaults |= Notification.DEFAULT_SOUND;
			if (params.isVibrate())
				defaults |= Notification.DEFAULT_VIBRATE;
			if (params.isLight())
				defaults |= Notification.DEFAULT_LIGHTS;
			mBuilder.setDefaults(defaults);
			mBuilder.setLargeIcon(params.getImage());

			mBuilder.setAutoCancel(true);
			// The built notification replaces the placeholder created above; this path always
			// auto-cancels and never reads isClear.
			notification = mBuilder.build();

			// 发送该通知
			manager.notify(params.getId(), notification);
		} else {
			// 2.使用通知提示用户收到一条新消息
			if (params.isSound()) {
				// 通知发出时默认播放音乐文件
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			// Custom pattern in milliseconds: no delay, 300 on, 100 off, 300 on; unlike sound and
			// lights, this does not use a system default.
			if (params.isVibrate()) {
				// 震动(手机需要处于正常模式)
				notification.vibrate = new long[]{0, 300, 100, 300};
			}
			// With isLight false, a fixed LED pattern of 300 ms on and 1000 ms off is applied
			// through FLAG_SHOW_LIGHTS instead of the system default.
			if (params.isLight()) {
				// 默认闪灯提醒
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			} else {
				// 定义通知的LED灯模式
				notification.ledARGB = 0xFF00FF00; // 灯的颜色
				notification.ledOnMS = 300; // 灯开启的时间
				notification.ledOffMS = 1000; // 灯关闭的时间
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
			if (params.isClear()) {
				// 是否清除通知
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			// 3.通知展现的内容
			notification.setLatestEventInfo(context, params.getTitle(),
					params.getMessage(), contentItent);

			// Posting under an id that is already shown replaces that notification.
			manager.notify(params.getId(), notification);
		}
	}

	/**
	 * Checks children in order: the first ImageView child is returned, and the first ViewGroup
	 * child ends the search with its own recursive result, which may be null. A bare ImageView
	 * returns itself; anything else returns null.
	 */
	protected static ImageView GetImaeView(View view) {
		View result = null;
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				result = vg.getChildAt(i);
				if (result instanceof ImageView) {
					return (ImageView) result;
				}
				if (result instanceof ViewGroup) {
					return GetImaeView(result);
				}
			}
		} else if (view instanceof ImageView) {
			return (ImageView) view;
		}
		return null;
	}

	/**
	 * Exceptions from cancel are printed and swallowed, so callers see no failure.
	 */
	public void clear(int id) {
		try {
			manager.cancel(id);// 清除该notification
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
