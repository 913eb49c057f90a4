/*
 * Holds shared constants: bitmap memory limits, a message title key, the category ids that
 * QyIntent and GUtils switch on, list page sizes and view-record state codes.
 */
package com.velreren.t.utils;

/**
 * 
 * <p>
 * 存放系统用到的各种常量
 * </p>
 * 
 */
public class Keys {
	/**
	 * 位图可占用的最大内存
	 */
	public static final int Bitmap_Max_KB = 5 * 1024;// KB
	/**
	 * 5 * 1024 KB times 1024 gives 5,242,880 bytes, the same 5 MB as Bitmap_Max_M; XBitmapFactory
	 * compares stream sizes against it.
	 */
	public static final int Bitmap_Max_B = Bitmap_Max_KB * 1024;// Byte
	public static final int Bitmap_Max_M = 5;// MB

	/**
	 * 消息提示窗口id
	 */
	public static final String STR_ID_TITLE = "str_id_title";

	public static final int CID_TV = 0;
	public static final int CID_TV1 = 1;
	public static final int CID_TV2 = 2;
	public static final int CID_TV3 = 3;
	public static final int CID_TV4 = 4;
	/**
	 * CID_STAR selects the star rating labels in GUtils and the star details screen in QyIntent;
	 * CID_TOPIC selects the topic details screen.
	 */
	public static final int CID_STAR = 5;
	public static final int CID_TOPIC = 6;

	public static final int FEEDLIST_PAGESIZE_MIN = 10;
	public static final int FEEDLIST_PAGESIZE = 25;
	public static final int FEEDLIST_CACHE_STEP = 15;
	public static final int FEEDLIST_CACHE_MAX_NUM = 30;// Max pagecount.
															// every page
															// is
															// FEEDLIST_PAGESIZE
															// num.
	public static final int COMMON_LIST_PAGESIZE = 25;
	public static final int REPLYLIST_PAGESIZE = 25;

	/**
	 * Consecutive codes 0 to 3 for a view-record state.
	 */
	public static final int VIEWRECORD_UNKNOWN = 0;
	public static final int VIEWRECORD_WANT2SEE = 1;
	public static final int VIEWRECORD_SEEN = 2;
	public static final int VIEWRECORD_LIKE = 3;
}
