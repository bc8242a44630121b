/*
 * Robolectric tests pinning TimeUtil parsing, formatting and elapsed-time labels, TextUtils blank
 * checks and clipboard round trip, and LoadingDialog showing and hiding under each of its three
 * themes.
 */
package com.obvotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ProgressBar;

import com.obvotix.app.R;
import com.obvotix.ui.widget.loading.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Job 22: the helpers the screens rest on (times in lists and chats, text checks, clipboard, the loading dialog). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timeUtilParsesFormatsAndTellsRelativeTime() {
        Date date = TimeUtil.parseWidthSec("2024-03-05 14:07:09");
        assertEquals("2024-03-05 14:07:09", TimeUtil.formatWithSec(date));
        assertEquals("2024-03-05 14:07", TimeUtil.formatWithMin(date));
        assertEquals("2024-03-05", TimeUtil.formatWithOutHour(date));
        // The minute string drops the seconds, so it parses to 14:07:00, exactly 9,000 ms before
        // the 14:07:09 value.
        assertEquals(date.getTime() - 9_000, TimeUtil.getTimeWidthMin("2024-03-05 14:07"));
        assertNull(TimeUtil.parseWidthSec("yesterday"));
        assertEquals(0, TimeUtil.getTimeWidthSecond("yesterday"));
        // 1,700,000,000 seconds times 1,000 is the millisecond value; formatWithSec builds the
        // expectation, so it follows whatever time zone the formatter uses.
        assertEquals(TimeUtil.formatWithSec(new Date(1_700_000_000_000L)), TimeUtil.timeStamp2Date("1700000000", null));
        assertEquals("", TimeUtil.timeStamp2Date("null", null));

        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtil.getStandardDate(now));
        assertEquals("30秒前", TimeUtil.getStandardDate(now - 30_000));
        assertEquals("5分钟前", TimeUtil.getStandardDate(now - 270_000)); // minutes round up: 4.5 -> 5
        // 9,000,000 ms is 2.5 hours and 302,400,000 ms is 3.5 days, so hours and days round up as
        // well.
        assertEquals("3小时前", TimeUtil.getStandardDate(now - 9_000_000));
        assertEquals("4天前", TimeUtil.getStandardDate(now - 302_400_000));
    }

    @Test
    public void textUtilsChecksTextAndUsesTheClipboard() {
        // isEmpty counts blank text as empty and isNotEmpty does not, so for whitespace both
        // return true.
        assertTrue(TextUtils.isEmpty(null));
        assertTrue(TextUtils.isEmpty("  "));
        assertFalse(TextUtils.isEmpty("a"));
        assertFalse(TextUtils.isNotEmpty(null));
        assertFalse(TextUtils.isNotEmpty(""));
        assertTrue(TextUtils.isNotEmpty("  ")); // not trimmed, as its comment says

        Context app = RuntimeEnvironment.getApplication();
        // A fresh clipboard gives null; after copy the spaces around the text are gone, trimmed by
        // copy or paste.
        assertNull(TextUtils.paste(app));
        TextUtils.copy(app, "  hello  ");
        assertEquals("hello", TextUtils.paste(app));
    }

    @Test
    public void loadingDialogShowsEachThemeAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] themes = {LoadingDialog.ANIMATION, LoadingDialog.DRAW, LoadingDialog.PICTURE};
        // Paired with themes by index; 0 skips the drawable check for ANIMATION.
        int[] drawables = {0, R.drawable.widget_loding_style_color, R.drawable.widget_loding_style_icon};
        for (int i = 0; i < themes.length; i++) {
            LoadingDialog loading = new LoadingDialog(activity, themes[i]);
            Dialog shown = loading.createDialog();
            shown.show();
            // Drains pending main-looper tasks so the dialog has finished showing before its views
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            ProgressBar bar = shown.findViewById(R.id.loading_process_dialog_progressBar);
            assertTrue(shown.isShowing() && bar.isIndeterminate());
            if (drawables[i] != 0) {
                assertEquals(drawables[i], shadowOf(bar.getIndeterminateDrawable()).getCreatedFromResId());
            }
            // Dismissing through the wrapper must hide the same Dialog that createDialog returned.
            loading.dismiss();
            assertFalse(shown.isShowing());
        }
    }
}
