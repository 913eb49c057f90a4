/*
 * Prints debug text to standard error or standard output, but only while the shared static isPrint
 * flag is true, which starts false.
 */
package com.velreren.t.utility.log;

import com.velreren.t.utility.Function;

public class PrintLog {

	/**
	 * 是否输出Log。
	 */
	public static boolean isPrint = false;

	/**
	 * 输出Log。
	 * 
	 * @param str
	 *            输出的Log字符串
	 */
	public static void printLog(String str) {
		if (isPrint) {
			// When the helper reports the string empty, a fixed placeholder line is printed
			// instead.
			if (!Function.IsEmptyString(str))
				System.err.println(str);
			else
				System.err.println("str is null !!!");
		}
	}
	
	public static void out(String str) {
		if (isPrint) {
			if (!Function.IsEmptyString(str))
				System.out.println(str);
			else
				System.out.println("str is null !!!");
		}
	}
}
