/*
 * Checks two start-up paths under Robolectric. Creating the application must start IMService and
 * leave the message store usable. TestActivity must inflate its layout with the expected buttons
 * and the username field.
 */
package com.obvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.imservice.service.IMService;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.ui.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void hostCreatesApplicationWithStoreAndImService() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // getNextStartedService returns the earliest recorded start request, so IMService has to
        // be the first service the application starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IMService.class.getName(), started.getComponent().getClassName());

        MessageItemModel row = new MessageItemModel();
        row.setSendUserId(7);
        // The row goes from user 7 to the current default user, the same pair that
        // getMessage(DEF_USER_ID, 7) queries below, so a count of 1 shows the insert reached the
        // store that the query reads.
        row.setToId(AppDefault.DEF_USER_ID);
        row.setMessageId(1);
        MessageItemDbHelper.addMessageItem(row);
        assertEquals(1, MessageItemDbHelper.getMessage(AppDefault.DEF_USER_ID, 7).getCount());
    }

    @Test
    public void testScreenOpensFromItsLayout() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        for (int id : new int[] {R.id.btn_login, R.id.btn_getId, R.id.btn_golist, R.id.btn_gochat, R.id.btn_close, R.id.btn_logout}) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        assertNotNull(activity.findViewById(R.id.edt_username));
    }
}
