/*
 * Maintains conversation summary rows keyed by sendUserId and toId in the local database, all
 * through one shared static DataContext. New items replace older rows for the same pair and carry
 * a running count forward, which readMessage clears to 0. Lookups return rows newest first by
 * time. SQL errors are printed and swallowed, so callers never see an exception.
 */
package com.obvotix.db.message;

import com.obvotix.model.message.MessageItemModel;
import com.obvotix.utils.CollectsUtil;
import com.obvotix.utils.data.DataContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageItemDbHelper {
    /**
     * Single DataContext shared by every static method; all queries and writes go through it.
     */
    private static DataContext dc = new DataContext();

    /**
     * For each incoming item, the existing rows of the same sender and recipient are looked up.
     * With none, the item is added with its own count. Otherwise it is written only when some row
     * is older. An SQL error skips just that item.
     */
    public static void addMessageItemList(List<MessageItemModel> list) {
        if (CollectsUtil.isNotEmpty(list)) {
            for (MessageItemModel messageItemModel : list) {
                try {
                    List<MessageItemModel> itemlist = dc.createQueryBuilder(MessageItemModel.class).where().eq("sendUserId", messageItemModel.getSendUserId()).and().eq("toId", messageItemModel.getToId()).query();
                    if (CollectsUtil.isNotEmpty(itemlist)) {
                        for (MessageItemModel del : itemlist) {
                            // An older row with a different messageId is deleted and its count
                            // merged into the incoming item before the item is written. For
                            // example, a stored count of 3 plus an incoming 2 gives 5.
                            if (del.getTime() < messageItemModel.getTime() && del.getMessageId() != messageItemModel.getMessageId()) {
                                dc.delete(del, MessageItemModel.class);
                                messageItemModel.setCount(del.getCount() + messageItemModel.getCount());
                                dc.add(messageItemModel, MessageItemModel.class);
                            }
                        }

                    } else {
                        dc.add(messageItemModel, MessageItemModel.class);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Compares by messageId rather than time. Each existing row of the pair with a smaller
     * messageId is replaced by model with a count one higher, so 4 becomes 5. The first message of
     * a pair starts at 1, and any count already on model is overwritten.
     */
    public static void addMessageItem(MessageItemModel model) {
        try {
            List<MessageItemModel> itemlist = dc.createQueryBuilder(MessageItemModel.class).where().eq("sendUserId", model.getSendUserId()).and().eq("toId", model.getToId()).query();
            if (CollectsUtil.isNotEmpty(itemlist)) {
                for (MessageItemModel messageItem : itemlist) {
                    if (messageItem.getMessageId() < model.getMessageId()) {
                        dc.delete(messageItem, MessageItemModel.class);
                        model.setCount(messageItem.getCount()+1);
                        dc.add(model, MessageItemModel.class);
                    }
                }

            } else {
                model.setCount(1);
                dc.add(model, MessageItemModel.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces existing rows of the pair whose time is not later than model's, storing model's own
     * count unchanged. When the pair has no row, nothing is added.
     */
    public static void addMessageHeadItem(MessageItemModel model) {
        try {
            List<MessageItemModel> itemlist = dc.createQueryBuilder(MessageItemModel.class).where().eq("sendUserId", model.getSendUserId()).and().eq("toId", model.getToId()).query();
            if (CollectsUtil.isNotEmpty(itemlist)) {
                for (MessageItemModel messageItem : itemlist) {
                    if (messageItem.getTime() <= model.getTime()) {
                        dc.delete(messageItem, MessageItemModel.class);
                        dc.add(model, MessageItemModel.class);
                    }
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows addressed to id, newest time first. On an SQL error it returns the empty list, never
     * null.
     */
    public static List<MessageItemModel> findMessageList(int id) {
        List<MessageItemModel> itemlist = new ArrayList<>();
        try {
            itemlist = dc.createQueryBuilder(MessageItemModel.class).orderBy("time", false).where().eq("toId", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return itemlist;
    }

    /**
     * Sets the count of the newest row sent by sendUserId to 0 and writes it back with
     * addOrUpdate. If the query fails, nothing changes.
     */
    public static void readMessage(int sendUserId) {
        List<MessageItemModel> itemlist = findMessageList(sendUserId);
        try {
            itemlist = dc.createQueryBuilder(MessageItemModel.class).orderBy("time", false).where().eq("sendUserId", sendUserId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        if (CollectsUtil.isNotEmpty(itemlist)) {
            MessageItemModel model = itemlist.get(0);
            model.setCount(0);
            dc.addOrUpdate(model, MessageItemModel.class);
        }
    }

    /**
     * Returns the newest row for recipient id and sender sendUserId, or null when none exists or
     * the query fails.
     */
    public static MessageItemModel getMessage(int id,int sendUserId) {
        List<MessageItemModel> list= new ArrayList<>();
        try {
           list = dc.createQueryBuilder(MessageItemModel.class).orderBy("time",false).where().eq("toId",id).and().eq("sendUserId",sendUserId).query();
            if(CollectsUtil.isNotEmpty(list)){
                    return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
