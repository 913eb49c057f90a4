package com.velreren.t.data;

import com.velreren.t.R;
import com.velreren.t.utility.BaseApplication;

public class Url {
	/**
	 * The server base URL, ending with "/", from the url_host string resource.
	 */
	public static String getHost() {
		return BaseApplication.mAppContext.getString(R.string.url_host);
	}
}
