/*
 * IM command name strings; each equals the name string of an IMCmdEnum constant.
 */
package com.obvotix.imservice.config;

public class IMBaseCmd {

    public static String IM_MSG_REC = "talk";
    public static String OFFLINE_MSG_GET_RES = "offline_msg_get_res";
    public static String GETCHATS = "getchats";
    public static String GET_USER_INFO_RES = "get_user_info_res";

}
