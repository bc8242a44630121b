/*
 * Numeric IM error result codes from 101 to 107, one per failure case; the fields are public
 * static and not final, so any code can reassign them.
 */
package com.obvotix.imservice.config;

public class IMBaseEroCode {
	
	//输入参数
	public static int RES_ERROR_PARAM = 101;
	
	/**
	 * 用户被踢下线
	 */
	public static int RES_ERROR_KICK = 102;
	
	/**
	 * 用户不存在
	 */
	public static int RES_ERROR_NOEXIST = 103;
	
	/**
	 * 密码错误
	 */
	public static int RES_ERROR_PWD = 104;
	
	/**
	 * 用户名或手机号已存在
	 */
	public static int RES_ERROR_EXIST = 105;
	
	/**
	 * 用户没有登录.
	 */
	public static int RES_ERROR_NOLOGIN = 106;
	
	/**
	 * 用户没有相关接口操作权限.
	 */
	public static int RES_ERROR_NO_AUTHORITY = 107;
		
	

}
