package com.obvotix.protobuf.entity;

/**
 * 一条聊天消息
 */
public class TalkEntity {

	private int type;
	private int subtype;
	private int fromid;
	private int toid;
	private String say;
	private int msgId;
	private int msgTime;
	private String extra;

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

	public String getSay() {
		return say;
	}

	public void setSay(String say) {
		this.say = say;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(int msgTime) {
		this.msgTime = msgTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
