package com.velreren.t.web;

public class HtmlFactory {
	/**
	 * @param htmlStr
	 * @return the input string, unchanged
	 */
	public static String decodeSpecialChars(String htmlStr){
		if(htmlStr != null){
			// matches() tests the whole string and its result is not used.
			htmlStr.matches("&.*;");
		}
			
		return htmlStr;
	}
}
