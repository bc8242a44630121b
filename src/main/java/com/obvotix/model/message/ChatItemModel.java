package com.obvotix.model.message;

public class ChatItemModel {

    int fromid;
    int toid;
    Object say;
    String extra;
    int messtype;
    int msgTime;

    public ChatItemModel() {
    }

    public int getFromid() {
        return fromid;
    }

    public void setFromid(int fromid) {
        this.fromid = fromid;
    }

    public int getToid() {
        return toid;
    }

    public void setToid(int toid) {
        this.toid = toid;
    }

    public Object getSay() {
        return say;
    }

    public void setSay(Object say) {
        this.say = say;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getMesstype() {
        return messtype;
    }

    public void setMesstype(int messtype) {
        this.messtype = messtype;
    }

    public int getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(int msgTime) {
        this.msgTime = msgTime;
    }
}
