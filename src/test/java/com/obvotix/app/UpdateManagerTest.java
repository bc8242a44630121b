/*
 * Exercises UpdateManager's update flow against the TestServers routes. The version.json answer
 * decides whether an offer dialog appears. Accepting the offer downloads the served archive to
 * external storage, and an install intent starts only when that archive carries the app's own
 * package name and signature. Checks, downloads and hand-offs run on UpdateManager's background
 * threads, so each step waits for them before asserting. Routes are cleared after every test so
 * later tests see neither a version nor an archive. A last case shows a failed download closing
 * the progress dialog, showing a toast and starting nothing.
 */
package com.obvotix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.obvotix.TestServers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * A WebShellTest instance is reused for its open() and reset(), so activities built here are
     * destroyed the same way the shell tests destroy theirs.
     */
    private final WebShellTest shell = new WebShellTest();

    @BeforeClass
    public static void servers() throws IOException {
        // Runs once for the class; per-test state is cleared in reset instead.
        TestServers.imServer();
    }

    @After
    public void reset() throws Exception {
        shell.reset();
        // Serving null for a path makes later requests to it fail, as the failed-download case
        // below relies on.
        TestServers.serve("/mobile/version.json", (String) null);
        TestServers.serve("/mobile/shop.apk", (String) null);
    }

    /** Waits until no check, download or install hand-off thread of UpdateManager is left. */
    static void waitForUpdateThreads() {
        // Finds UpdateManager's threads by class name: a live thread counts only if its class is
        // nested in UpdateManager (its name starts with "UpdateManager$"), so a plain Thread
        // running an UpdateManager Runnable would not be waited for.
        TestServers.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.isAlive() && t.getClass().getName().startsWith(UpdateManager.class.getName() + "$")));
    }

    /**
     * Builds what the shadow PackageManager reports for the downloaded archive: one package name
     * and a single signature made from the given hex string.
     */
    static PackageInfo apk(String name, String signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = new Signature[] {new Signature(signer)};
        return info;
    }

    @Test
    public void newerVersionOffersDownloadAndOnlyTheAppsOwnPackageIsInstalled() throws IOException {
        MainActivity a = shell.open(null);
        PackageManager pm = a.getPackageManager();
        // Gives the installed app a known signature so each served archive can match it or differ
        // from it.
        shadowOf(pm).getInternalMutablePackageInfo(a.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        File apk = new File(Environment.getExternalStorageDirectory(), "shop.apk");
        byte[] apkBytes = "PK-apk-bytes".getBytes();
        TestServers.serve("/mobile/shop.apk", apkBytes);

        // With the installed version equal to the served one, no dialog may appear at all.
        TestServers.serve("/mobile/version.json", "{\"verCode\":\"1\",\"verName\":\"1.0\"}"); // same as installed
        new UpdateManager(a).checkUpdate();
        waitForUpdateThreads();
        assertNull(ShadowDialog.getLatestDialog());

        TestServers.serve("/mobile/version.json", "{\"verCode\":\"2\",\"verName\":\"1.1\"}");
        // Three cases: the right signer with another package, the right package with another
        // signer, and both matching; only the last may reach the installer.
        PackageInfo[] served = {apk("com.other.app", "0a0b"), apk(a.getPackageName(), "0c0d"), apk(a.getPackageName(), "0a0b")};
        for (PackageInfo info : served) {
            shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), info);
            new UpdateManager(a).checkUpdate();
            waitForUpdateThreads();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offer).getMessage().toString().startsWith("有新版本可以更新，是否更新？"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForUpdateThreads();
            // The file is written in every case, so the package and signature check runs after the
            // download and only decides whether the install intent starts.
            assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
            Intent install = shadowOf(a).getNextStartedActivity();
            if (info != served[2]) {
                assertNull(install);
            } else {
                assertEquals(Intent.ACTION_VIEW, install.getAction());
                assertEquals(Uri.fromFile(apk), install.getData());
                assertEquals("application/vnd.android.package-archive", install.getType());
            }
        }

        TestServers.serve("/mobile/shop.apk", (String) null); // the download fails
        new UpdateManager(a).checkUpdate();
        waitForUpdateThreads();
        // The offer still appears because version.json still serves verCode 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForUpdateThreads();
        // The latest dialog is the download's progress dialog; after the failure it must be
        // dismissed rather than left showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
