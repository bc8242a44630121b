/*
 * Offline messages from one sender: uid, count and a single TalkEntity.
 */
package com.obvotix.protobuf.entity;

/**
 * 某个发送者的离线消息：未读条数和最后一条消息
 */
public class OfflineMsgResEntity {

	private int uid;
	private int count;
	/**
	 * Despite its name, this holds one message, the last one.
	 */
	private TalkEntity list;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public TalkEntity getList() {
		return list;
	}

	public void setList(TalkEntity list) {
		this.list = list;
	}
}
