/*
 * Holds a command name and user ID and builds a Net.header from them. Source is always 3, and
 * session is always 0 because nothing in the class changes it after construction.
 */
package com.obvotix.protobuf.base;

import com.obvotix.protobuf.Net;

public class MsgHead {
	private String cmd;
	private int session = 0; // 和包相关
	private int uId; // 用户ID
	
	public MsgHead(String cmd, int uId) {
		this.cmd = cmd;
		this.uId = uId;
	}

	public Net.header getMsgHead() {
		Net.header msgHead = Net.header.newBuilder()
				.setCmd(cmd)
				.setSource(3)
				.setSession(session)
				.setUid(uId)
				.build();
				return msgHead;
	}

	public String getCmd() {
		return cmd;
	}

	public int getuId() {
		return uId;
	}

	public int getSession() {
		return session;
	}

	/**
	 * Each call builds a fresh header through getMsgHead.
	 */
	@Override
	public String toString() {
		return "MsgHead [getMsgHead()=" + getMsgHead() + ", getCmd()=" + getCmd() + ", getuId()=" + getuId()
				+ ", getSession()=" + getSession() + "]";
	}
	
}
