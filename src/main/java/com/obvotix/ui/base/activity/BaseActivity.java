/*
 * Base activity that stays registered with EventBus for its lifetime, forwards pause and resume to
 * JPushHelper, and offers helpers for loading dialogs, starting activities and returning results.
 * It also logs in to the IM message server with credentials saved in preferences. When a relogin
 * event arrives while the account was kicked, the activity on top of the stack asks whether to
 * reconnect or to close IM screens, and IMBaseActivity handles that close request.
 */
package com.obvotix.ui.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obvotix.app.AppDefault;
import com.obvotix.app.jpush.JPushHelper;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.UIChangeEvent;
import com.obvotix.imservice.manager.IMLoginManager;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.ui.widget.customDialog.CustomDialog;
import com.obvotix.ui.widget.loading.LoadingDialog;
import com.obvotix.utils.ActivityUtil;
import com.obvotix.utils.SpUtil;
import com.obvotix.utils.T;
import com.obvotix.utils.TextUtils;
import com.obvotix.view.base.IBaseView;

import de.greenrobot.event.EventBus;

/**
 * 基础Activity，封装页面跳转、加载框和IM登录处理
 */
public class BaseActivity extends Activity implements IBaseView
{
    /**
     * Holds the latest loading dialog so dismissLoadingDialog can close it; null until the first
     * showLoadingDialog call.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// Registered with priority 100, so this receives events before lower-priority subscribers. It
	// is paired with the unregister in finish(), or in onDestroy() when destroyed without finish().
	EventBus.getDefault().register(this, 100);
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	JPushHelper.onPause(this);
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	JPushHelper.onResume(this);
    }

    @Override
    public void finish()
    {
	super.finish();
	// Unregistering here stops events from reaching an activity that is finishing but not yet
	// destroyed.
	EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy()
    {
	super.onDestroy();
	// The check avoids a second unregister when finish() has already removed this subscriber.
	if (EventBus.getDefault().isRegistered(this))
	{
	    EventBus.getDefault().unregister(this);
	}
    }

    public void showLoadingDialog()
    {
	// A dialog still showing is closed first, as each call replaces the reference.
	dismissLoadingDialog();
	loadingDialog = new LoadingDialog(this, LoadingDialog.ANIMATION);
	loadingDialog.createDialog().show();
    }

    public void dismissLoadingDialog()
    {
	if (loadingDialog != null)
	{
	    loadingDialog.dismiss();
	}
    }

    @Override
    public void showMessage(String str)
    {
	T.showShort(str);
    }

    public void jumpToAct(Intent intent)
    {
	startActivity(intent);
    }

    public void jumpToAct(Class<?> cls, Bundle bundle)
    {
	Intent intent = new Intent(this, cls);

	if (bundle != null)
	{
	    intent.putExtras(bundle);
	}

	startActivity(intent);
    }

    public void jumpToAct(Class<?> cls, Bundle bundle, int enterAnim,
	    int exitAnim)
    {
	Intent intent = new Intent(this, cls);

	if (bundle != null)
	{
	    intent.putExtras(bundle);
	}

	startActivity(intent);

	// Called directly after startActivity so the given enter and exit animations apply to this
	// transition.
	overridePendingTransition(enterAnim, exitAnim);
    }

    public void jumpToActForResult(Intent intent, int requestCode)
    {
	startActivityForResult(intent, requestCode);
    }

    public void jumpToActForResult(Intent intent, int requestCode,
	    int enterAnim, int exitAnim)
    {
	startActivityForResult(intent, requestCode);

	overridePendingTransition(enterAnim, exitAnim);
    }

    public void jumpToActForResult(Class<?> cls, Bundle bundle, int requestCode)
    {
	Intent intent = new Intent(this, cls);

	if (bundle != null)
	{
	    intent.putExtras(bundle);
	}

	startActivityForResult(intent, requestCode);
    }

    public void jumpToActForResult(Class<?> cls, Bundle bundle,
	    int requestCode, int enterAnim, int exitAnim)
    {
	Intent intent = new Intent(this, cls);

	if (bundle != null)
	{
	    intent.putExtras(bundle);
	}

	startActivityForResult(intent, requestCode);

	overridePendingTransition(enterAnim, exitAnim);
    }

    public void setResult(int resultCode, Bundle bundle)
    {
	// A null bundle sets only the result code, with no data Intent.
	if (bundle == null)
	{
	    setResult(resultCode);
	}
	else
	{
	    Intent intent = new Intent();
	    intent.putExtras(bundle);
	    setResult(resultCode, intent);
	}
    }

    /**
     * Does nothing while already logged in, so repeated calls do not start a second login;
     * otherwise it reads the saved name and password from the "userInfo" preferences.
     */
    public void loginIMServer()
    {
	// IM登录操作
	if (AppDefault.IMLOGINSTATE != LoginEvent.UESR_STATES_LOGINED)
	{
	    SpUtil spUtil = new SpUtil(this, "userInfo");
	    String userName = spUtil.getString("userName");
	    String userPwd = spUtil.getString("userPwd");
	    // Login is attempted only when both stored values are non-empty; otherwise nothing
	    // happens.
	    if (TextUtils.isNotEmpty(userPwd) && TextUtils.isNotEmpty(userName))
	    {

		try
		{
		    IMLoginManager.instance().loginMsgServer(userName, userPwd);
		}
		catch (Exception e)
		{
		    // Login failures are logged and swallowed, so callers such as onCreate keep running.
		    Log.e("-------AutoLogin----",
			    "Failed" + e.toString().trim());
		    e.printStackTrace();
		}
	    }
	}
    }

    public void onEventMainThread(LoginEvent state)
    {
	switch (state)
	{
	case USER_STATES_RELOGIN:

	    // All three must hold: a connected socket, a kicked login state and this activity on top
	    // of the stack. The last test keeps the other registered activities from each opening the
	    // same dialog.
	    if (IMSocketManager.instance().isSocketConnect()
		    && AppDefault.IMLOGINSTATE == LoginEvent.USER_STATES_KICKED)
	    {
		// 获取堆栈中最上层的Activity的name
		if (ActivityUtil.getTopActivityName(this).equals(
			this.getClass().getName()))
		{
		    showDialog();
		}
	    }

	    break;

	default:
	    break;
	}

    }

    private void showDialog()
    {
	CustomDialog.Builder builder = new CustomDialog.Builder(this);
	builder.setTitle("你已在其他设备登陆，若不重连会导致本机消息收不到");
	builder.setPositiveButton("重连", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		// A Handler created here posts to the current thread's looper, so the relogin runs after
		// this click returns and the dialog has been dismissed.
		Handler uiHandler = new Handler();
		uiHandler.postDelayed(new Runnable() {
		    @Override
		    public void run()
		    {
			// 重连
			loginIMServer();
		    }
		}, 0L);
		dialog.dismiss();
	    }
	});
	builder.setNegativeButton("取消",
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
			// After cancelling, the posted CLOSE_IM_ACTIVITY event makes IMBaseActivity subclasses
			// finish themselves.
			dialog.cancel();
			// 通知关闭IM相关的Activity
			EventBus.getDefault().post(UIChangeEvent.CLOSE_IM_ACTIVITY);
		    }
		});
	builder.create().show();
    }
}
