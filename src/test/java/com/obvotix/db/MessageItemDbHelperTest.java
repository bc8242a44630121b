package com.obvotix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.utils.data.DataContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 16: the merge and count rules MessageItemDbHelper's comments state, on the app's own ORMLite store. */
@RunWith(RobolectricTestRunner.class)
public class MessageItemDbHelperTest {

    private static final int ME = 1001;

    // The store is one process-wide database (DataContext keeps the helper of the first init): start and end empty.
    @Before
    @After
    public void emptyStore() {
        new DataContext().deleteForAll(MessageItemModel.class);
    }

    private static MessageItemModel row(int from, int messageId, int time, int count) {
        MessageItemModel m = new MessageItemModel();
        m.setSendUserId(from);
        m.setToId(ME);
        m.setMessageId(messageId);
        m.setTime(time);
        m.setCount(count);
        m.setSay("m" + messageId);
        return m;
    }

    @Test
    public void incomingMessagesCountUpAndListNewestFirst() {
        MessageItemDbHelper.addMessageItem(row(7, 10, 100, 9));
        assertEquals(1, MessageItemDbHelper.getMessage(ME, 7).getCount()); // a first row starts at 1
        MessageItemDbHelper.addMessageItem(row(7, 11, 110, 0));
        MessageItemDbHelper.addMessageItem(row(7, 11, 120, 0)); // same messageId: not saved
        MessageItemDbHelper.addMessageItem(row(7, 9, 130, 0));  // older messageId: not saved
        MessageItemModel seven = MessageItemDbHelper.getMessage(ME, 7);
        assertEquals("m11", seven.getSay());
        assertEquals(2, seven.getCount());
        assertEquals(110, seven.getTime());

        MessageItemDbHelper.addMessageItem(row(8, 20, 200, 0));
        assertEquals(Arrays.asList(8, 7), senders());
        assertNull(MessageItemDbHelper.getMessage(ME, 9));

        MessageItemDbHelper.readMessage(7);
        assertEquals(0, MessageItemDbHelper.getMessage(ME, 7).getCount());
        assertEquals(1, MessageItemDbHelper.getMessage(ME, 8).getCount());
    }

    @Test
    public void offlineListAddsCountsAndHeadItemKeepsItsOwn() {
        MessageItemDbHelper.addMessageItemList(Arrays.asList(row(7, 10, 100, 2), row(8, 20, 200, 4)));
        assertEquals(2, MessageItemDbHelper.getMessage(ME, 7).getCount()); // first rows keep their counts

        MessageItemDbHelper.addMessageItemList(Arrays.asList(
                row(7, 12, 120, 3),   // newer, other message: 2 + 3
                row(8, 21, 150, 5),   // not newer than the stored row: not stored
                row(8, 20, 250, 5))); // same message: not stored
        assertEquals(5, MessageItemDbHelper.getMessage(ME, 7).getCount());
        assertEquals("m12", MessageItemDbHelper.getMessage(ME, 7).getSay());
        MessageItemModel eight = MessageItemDbHelper.getMessage(ME, 8);
        assertEquals(4, eight.getCount());
        assertEquals(200, eight.getTime());

        MessageItemDbHelper.addMessageHeadItem(row(8, 22, 200, 0)); // not newer than the model: replaced, own count
        assertEquals(0, MessageItemDbHelper.getMessage(ME, 8).getCount());
        assertEquals("m22", MessageItemDbHelper.getMessage(ME, 8).getSay());
        MessageItemDbHelper.addMessageHeadItem(row(8, 23, 190, 6)); // stored row is newer: kept
        assertEquals("m22", MessageItemDbHelper.getMessage(ME, 8).getSay());
        MessageItemDbHelper.addMessageHeadItem(row(9, 30, 300, 1)); // no row for the pair: nothing stored
        assertEquals(Arrays.asList(8, 7), senders());
    }

    private static List<Integer> senders() {
        List<Integer> ids = new ArrayList<>();
        for (MessageItemModel m : MessageItemDbHelper.findMessageList(ME)) {
            ids.add(m.getSendUserId());
        }
        return ids;
    }
}
