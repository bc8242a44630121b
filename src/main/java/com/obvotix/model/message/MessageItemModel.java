/*
 * ORMLite table row for one conversation in the message list. Every column is a plain field behind
 * a getter and setter, with no logic between them. The no-argument constructor lets ORMLite create
 * rows when it reads them.
 */
package com.obvotix.model.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One conversation row of the message list: the other party (sendUserId), the local user (toId),
 * the last message and the unread count. time is in seconds.
 */
@DatabaseTable
public class MessageItemModel {

    /**
     * The row key is generated by the database when the row is inserted. It has no getter or
     * setter, so code outside ORMLite never reads or sets it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int sendUserId;
    @DatabaseField
    private int toId;
    @DatabaseField
    private int messageId;
    /**
     * The time is stored as int seconds, not milliseconds, so values from System.currentTimeMillis
     * must be divided by 1000.
     */
    @DatabaseField
    private int time;
    /**
     * The number of unread messages in this conversation.
     */
    @DatabaseField
    private int count;
    /**
     * The text of the last message shown in the row.
     */
    @DatabaseField
    private String say;
    @DatabaseField
    private int type;
    @DatabaseField
    private int subtype;
    @DatabaseField
    private String sendName;
    @DatabaseField
    private String sendUserHead;

    public MessageItemModel() {
    }

    public int getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(int sendUserId) {
        this.sendUserId = sendUserId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSay() {
        return say;
    }

    public void setSay(String say) {
        this.say = say;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSendUserHead() {
        return sendUserHead;
    }

    public void setSendUserHead(String sendUserHead) {
        this.sendUserHead = sendUserHead;
    }
}
