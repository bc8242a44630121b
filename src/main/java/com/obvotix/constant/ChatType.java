package com.obvotix.constant;

/**
 * 类描述：聊天类型的选择
 */
public class ChatType {
    /**
     * 消息内容为字符串
     */
    public final static int String =0;
    /**
     * 消息内容为转成后的bitmap对象
     */
    public final static int BITMAP =1;
}
