/*
 * Holds a BaseItem and seven integer counters, each of which starts at zero.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;

public class NewMsgItem{
	public BaseItem base = null;
	public int comment = 0;
	public int attention = 0;
	public int feed = 0;
	public int msg = 0;
	public int atme = 0;
	public int rec = 0;
	public int sub = 0;
}
