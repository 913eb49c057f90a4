/*
 * Holds a BaseItem plus the returned user ID and session ID strings.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;

public class LoginItem{
	public BaseItem base = null;
	public String uid = null;//登录返回的用户ID
	public String sessionid = null;//"sessionid":"指定用户的会话ID"
}
