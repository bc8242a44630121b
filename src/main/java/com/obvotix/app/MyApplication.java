/*
 * Performs process-wide setup once per app process. onCreate opens the SQLite store "app.db" at
 * version 1, then starts the IM background service. After that it initializes push, the T helper,
 * the image loader and message notifications, each with the application context.
 */
package com.obvotix.app;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.obvotix.app.jpush.JPushHelper;
import com.obvotix.imservice.service.IMService;
import com.obvotix.ui.notification.MessageNotifyHelper;
import com.obvotix.utils.ImageLoaderUtil;
import com.obvotix.utils.Logger;
import com.obvotix.utils.SpUtil;
import com.obvotix.utils.T;
import com.obvotix.utils.data.DataContext;

/**
 * 主application
 */
public class MyApplication extends Application {
    private static final String TAG = "JPush";

    /**
     * Static and shared by the whole process; starts as the default user id.
     */
    public static int userId = AppDefault.DEF_USER_ID;
    private SpUtil spUtil;

    private Logger logger = Logger.getLogger(MyApplication.class);


    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onCreate() {

        Log.d(TAG, "[MyApplication] onCreate");
        logger.i("Application starts");
        // super.onCreate runs before the initializers, while the two log lines above it run first.
        super.onCreate();
         /*初始化sqlite数据库*/
        DataContext.init(this, "app.db", 1);
        //添加各种初始化动作
        startIMService();

        //添加极光推送
        JPushHelper.init(getApplicationContext());

        T.init(getApplicationContext());


        /**
         * 初始化图片加载
         */
        ImageLoaderUtil.initImageLoaderConfig(getApplicationContext());
        /***
         * 初始化通知
         */
        MessageNotifyHelper.init(getApplicationContext());

    }


    /**
     * 开启IM服务
     */
    private void startIMService() {
        logger.i("start IMService");
        Intent intent = new Intent();
        intent.setClass(this, IMService.class);
        // Starts IMService by explicit class, so the service is running before push and
        // notification setup follow.
        startService(intent);

    }


}
