/*
 * Checks that InitManager.initWWW copies the www asset tree into the app's private "www" folder,
 * keeps a locally changed file unless built with the flag set to true, and that displayWWW logs
 * the copied tree.
 */
package com.obvotix.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Log;

import com.obvotix.app.InitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 20: InitManager copies the packed assets/www (src/test/assets) into the private www folder. */
@RunWith(RobolectricTestRunner.class)
public class InitManagerTest {

    @Test
    public void copiesWwwAndReplacesChangedFilesOnlyWhenForced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getDir returns the same private folder InitManager writes to.
        File www = app.getDir("www", Context.MODE_PRIVATE);
        File index = new File(www, "index.html");

        new InitManager(app, false).initWWW();
        assertEquals("<html><body>www</body></html>", read(index).trim());
        assertEquals("var app = 1;", read(new File(www, "js/app.js")).trim());

        Files.write(index.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        // Without the flag, an existing file is left as it is even though its content differs from
        // the asset.
        new InitManager(app, false).initWWW();
        assertEquals("changed", read(index));
        // With the flag set to true, the asset copy overwrites the change.
        new InitManager(app, true).initWWW();
        assertEquals("<html><body>www</body></html>", read(index).trim());

        // Cleared so only the tree that displayWWW logs is counted.
        ShadowLog.clear();
        new InitManager(app, false).displayWWW();
        List<String> tree = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InitManager")) {
            // Only INFO lines not starting with "+" are kept; their two spaces of indent per level
            // show depth.
            if (item.type == Log.INFO && !item.msg.startsWith("+")) {
                tree.add(item.msg);
            }
        }
        tree.sort(null); // listFiles gives no order
        // Spaces sort before letters, so deeper entries come first: "    app.js" is two levels
        // down, and the folder's own name, with no indent, is last.
        assertEquals(Arrays.asList("    app.js", "  index.html", "  js", www.getName()), tree);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
