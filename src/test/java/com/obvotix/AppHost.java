/*
 * Boots the app under Robolectric with native graphics. It starts the IM server once, creates
 * IMService by hand and opens the activity named by the package's launcher intent. It then idles
 * the main looper until the IM socket connects or five seconds pass. Next it reads the WebView
 * that is the first child of the content view and prints the classes, last loaded URL, IM address
 * and connection and login state. Finally it draws the decor view into a bitmap saved as a PNG.
 */
package com.obvotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvotix.app.AppDefault;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.imservice.service.IMService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app the way its host does here (not a test; surefire's default includes leave it out):
 * mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates MyApplication, IMService connects to the IM server stand-in, the launcher activity opens;
 * prints what the main screen loaded and leaves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @BeforeClass
    public static void startImServer() throws Exception {
        // Has to run before any code loads Globals, which reads the IM host and port properties
        // only once.
        TestServers.imServer();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(IMService.class).create(); // what startService does on a device
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launcher intent's component, so the run follows
        // whatever the manifest marks as launcher, and setup() takes it through create, start,
        // resume and visible.
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        long end = System.currentTimeMillis() + 5000;
        // Each pass runs whatever has been posted to the main looper while the socket connects.
        // After 5000 ms the loop stops without failing, and the output then reads "not connected".
        while (!IMSocketManager.instance().isSocketConnect() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted after the final connect check, before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Main screen: " + main.getClass().getName());
        System.out.println("Web shell loaded: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("IM server " + System.getProperty("im.host") + ":" + System.getProperty("im.port")
                + ": " + (IMSocketManager.instance().isSocketConnect() ? "connected" : "not connected")
                + ", login state " + AppDefault.IMLOGINSTATE);

        View decor = main.getWindow().getDecorView();
        // The bitmap uses the decor view's laid-out size, so the image covers the whole activity
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
