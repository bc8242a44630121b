/*
 * A chat message as used by the protobuf layer: the fields of ChatItemModel plus type, subtype and
 * the message id.
 */
package com.obvotix.protobuf.entity;

import com.obvotix.model.message.ChatItemModel;

/**
 * 一条聊天消息：聊天条目加上消息类型和消息ID
 */
public class TalkEntity extends ChatItemModel {

	private int type;
	private int subtype;
	private int msgId;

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

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
}
