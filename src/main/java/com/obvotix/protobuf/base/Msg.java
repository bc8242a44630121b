/*
 * Packs a protobuf header and a message body into one Net.msg envelope. getMsg serializes the body
 * to bytes as msgdata and fills code, err and timestamp with the same fixed values (1, "1", 111)
 * on every call.
 */
package com.obvotix.protobuf.base;

import com.obvotix.protobuf.Net;
import com.google.protobuf.GeneratedMessage;

public class Msg {
	private Net.header header;
	private GeneratedMessage msgBody;
	public Msg(Net.header header,GeneratedMessage msgBody){
		this.header = header;
		this.msgBody = msgBody;
	}
	public Net.msg getMsg(){
		Net.msg requestMsg = Net.msg.newBuilder()
        .setHead(header)
        .setMsgdata(msgBody.toByteString())
        .setCode(1)
        .setErr("1")
        .setTimestamp(111).build();
		return requestMsg;
	}
	public Net.header getHeader() {
		return header;
	}
	public GeneratedMessage getMsgBody() {
		return msgBody;
	}
	
}
