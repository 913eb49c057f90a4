/*
 * Shared constants for the issue screens: keys for intent extras, the issue type codes, menu item
 * keys and result codes passed back between components.
 */
package com.velreren.t.issue;

public interface IQyIssueCmd {


	/**extra 常量*/
	/**发送类型*/
	public static final String KEY_ISSUE_TYPE = "KEY_ISSUE_TYPE";
	/**资源aid*/
	public static final String KEY_ISSUE_RESOURCE_AID = "KEY_ISSUE_RESOURCE_AID";
	/**
	 * Extra key for a search id, used alongside the type and resource aid keys above.
	 */
	public static final String KEY_ISSUE_SEARCH_ID = "KEY_ISSUE_SEARCH_ID";

	/**发送类型*/
	public static final int ISSUE_TYPE_SHARE_STH  = 1;
	/**
	 * Issue types run from 1 to 5 as plain ints, so a receiver reading KEY_ISSUE_TYPE must compare
	 * against these exact values.
	 */
	public static final int ISSUE_TYPE_REPLY_COMMENT = 2;
	public static final int ISSUE_TYPE_FYI_TREND = 3;
	public static final int ISSUE_TYPE_DISCUSS = 4;
	public static final int ISSUE_TYPE_FEEDBACK = 5;



	/**菜单KEY*/
	public static final int MENU_KEY_SNATCH = 0x9001;
	/**
	 * Menu keys sit in the 0x9001 to 0x9005 range, apart from the 0x1001 to 0x1007 result codes,
	 * so the two sets never share a value.
	 */
	public static final int MENU_KEY_ALBUM = 0x9002;
	public static final int MENU_KEY_BROWSER = 0x9003;
	public static final int MENU_KEY_DELETE = 0x9004;
	public static final int MENU_KEY_CANCEL = 0x9005;


	/*跨组件返回值定义*/
	/**跳转最近查看*/
	public static final int RESULT_CODE_GRATE_SEEN = 0x1001;
	/**跳转最多喜欢*/
	public static final int RESULT_CODE_GRATE_LIKE = 0x1002;
	/**跳转快速抓拍*/
	public static final int RESULT_CODE_PIC_SNATCH = 0x1004;
	/**跳转相册*/
	public static final int RESULT_CODE_PIC_ALBUM= 0x1005;
	/**删除照片*/
	public static final int RESULT_CODE_PIC_DELETE = 0x1006;
	/**不删除*/
	public static final int RESULT_CODE_PIC_NO_DELETE = 0x1007;

}
