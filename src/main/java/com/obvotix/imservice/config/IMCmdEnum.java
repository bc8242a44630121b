/*
 * Maps IM command names to a group number in which a request and its response share one value. For
 * example, login_req and login_res both give 1, getchats and getchats_res share 4, and talk stands
 * alone at 3.
 */
package com.obvotix.imservice.config;

public enum IMCmdEnum {

	LOGIN_REQ("login_req", 1), LOGIN_RES("login_res", 1),

	GET_USER_INFO_REQ("get_user_info_req", 2), GET_USER_INFO_RES(
			"get_user_info_res", 2),

	TALK("talk", 3), GETCHATS("getchats", 4), GETCHATS_RES("getchats_res", 4),

	OFFLINE_MSG_GET_REQ("offline_msg_get_req", 5), OFFLINE_MSG_GET_RES(
			"offline_msg_get_res", 5),

	CONTACTS_GET_BY_LIST_NAME_REQ("contacts_get_by_list_name_req", 6), CONTACTS_GET_BY_LIST_NAME_RES(
			"contacts_get_by_list_name_res", 6),

	CLEAR_UNREAD_MSG_REQ("clear_unread_msg_req", 7), CLEAR_UNREAD_MSG_RES(
			"clear_unread_msg_res", 7),

	SERVICE_REQ("service_req", 8), SERVICE_RES("service_res", 8);

	private String name;

	private int index;

	private IMCmdEnum(String name, int index) {
		this.name = name;
		this.index = index;
	}

	/**
	 * Scans every constant in declaration order, so getIndex("getchats_res") returns 4.
	 */
	public static int getIndex(String name) {
		for (IMCmdEnum v : values()) {
			if (v.getName().equals(name)) {
				return v.getIndex();
			}
		}
		// Reached when no constant's name matches, for example "logout_req" or null, since equals
		// against null is false.
		return -1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
