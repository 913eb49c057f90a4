/*
 * Treats a null string or one holding only whitespace as empty.
 */
package com.velreren.t.debug;

public class Utils {
	/**
	 * 是否为空
	 */
	public static final boolean isNone(String str) {
		if (str == null) return true;
		if (0 >= str.trim().length()) return true;
		else return false;
	}
}
