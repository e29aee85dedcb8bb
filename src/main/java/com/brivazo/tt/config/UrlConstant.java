/*
 * Holds static string constants for server addresses the app connects to.
 */
package com.brivazo.tt.config;

public class UrlConstant {

	/**
	 * 接入服务器地址
	 */
	public static final String ACCESS_MSG_ADDRESS = "http://www.workapp.example:8080/msg_server";
	
	/*
	 * 头像地址的前缀
	 */
	public static final String AVATAR_URL_PREFIX = "";
}
