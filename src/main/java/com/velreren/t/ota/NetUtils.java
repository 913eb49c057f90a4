/*
 * Reads connectivity and preferred-APN state into shared static fields and applies a proxy route
 * to Apache HttpClient instances. checkNetwork refreshes that state: it stores the active
 * NetworkInfo, the telephony network type, the APN-derived sProxy and the isCMWAP flag, then
 * clears isProxy_Inited on three HTTP thread classes. ifProxy and ifDefaultProxy only read the
 * cached fields, so they reflect whatever the last checkNetwork call saw.
 */
package com.velreren.t.ota;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.velreren.t.debug.Log;
import com.velreren.t.net.HttpThread;
import com.velreren.t.net.HttpThread_OnlyForNew;
import com.velreren.t.net.ImageThread;
import com.velreren.t.utility.log.PrintLog;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * 网络工具util
 */
public class NetUtils {

	
	// APN表优先APN后的内容提供者
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * ifDefaultProxy compares this host and PROXY_PORT with the system default proxy.
	 */
	public final static String PROXY_HOST = "10.0.0.172";
	public final static String PROXY_HOST_CT = "10.0.0.200";
	public final static int PROXY_PORT = 80;
	/**
	 * Set by getCurrentUsedAPNType; null unless the preferred APN has a usable wap proxy.
	 */
	public static HttpHost sProxy = null;
	public static int sProxyInit = 0;
	/**
	 * Written by isCMWAP(NetworkInfo) and read by ifProxy.
	 */
	public static boolean isCMWAP = false;

	public static boolean noConnectivity;
	public static NetworkInfo sActiveNetInfo = null;
	public static int sNetworkType = 0;

	/**
	 * getCurrentUsedAPNType here returns only Unknow, MOB_WAP or MOB_NET.
	 */
	public enum APNType {
		CMWAP, CMNET, Unknow, CTWAP, CTNET, _3GNET, _3GWAP, MOB_WAP, MOB_NET, WIFI_NET
	}

	/**
	 * 
	 * @Description: 设置http请求连接到代理服务器，把代理服务器赋给请求对象
	 * @param httpclient
	 *            http请求对象
	 * @param proxy
	 *            代理服务器对象
	 */
	public static void setProxy(HttpClient httpclient, HttpHost proxy) {
		// A null client is ignored; ifProxy and ifDefaultProxy pass a null proxy here to clear the
		// route.
		if (null != httpclient)
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
	}

	/**
	 * Caches the telephony network type, which ifDefaultProxy compares against UMTS.
	 */
	public static int getNetWorkType(Context ctx) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		sNetworkType = mTelephonyMgr.getNetworkType();
		return sNetworkType;
	}

	public static void ifProxy_lab00(HttpClient httpclient) {}

	/**
	 * Uses the system default proxy only when the cached state does not rule it out (Wi-Fi, or
	 * mobile at UMTS or above by numeric type code) and the default host and port match PROXY_HOST
	 * and PROXY_PORT. sNetworkType stays 0 until getNetWorkType runs.
	 */
	public static void ifDefaultProxy(HttpClient httpclient) {
		boolean isConfirm = true;
		if (sActiveNetInfo != null) {
			int type = sActiveNetInfo.getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				if (sNetworkType >= TelephonyManager.NETWORK_TYPE_UMTS)
					isConfirm = false;
				break;
			case ConnectivityManager.TYPE_WIFI:
				isConfirm = false;
				break;
			}
		}
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// Host match ignores case; a null default host never matches.
		if (!(PROXY_HOST.equalsIgnoreCase(host) && PROXY_PORT == port)) {
			isConfirm = false;
		}

		// Example: mobile below UMTS with a matching default proxy sets it; Wi-Fi always clears
		// it.
		if (isConfirm) {
			HttpHost proxy = new HttpHost(host, port);
			setProxy(httpclient, proxy);
		} else {
			HttpHost proxy = new HttpHost("", -1);
			setProxy(httpclient, null);
		}
	}
	public static void ifProxy(HttpClient httpclient) {
		PrintLog.out("ifProxy");
		// isCMWAP comes from NetworkInfo while sProxy comes from the APN table, so the proxy set
		// here can be null.
		if (isCMWAP && null != httpclient) {
			PrintLog.out("sProxy");
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					sProxy);
		}else{
			setProxy(httpclient, null);
		}
	}
	
	public static boolean isCMWAP(NetworkInfo nwi) {
		// Matches extra info ending in "wap" in any case, only on a connected network, and mirrors
		// the result into the static field.
		if (nwi != null && nwi.isConnected() && nwi.getExtraInfo() != null
				&& nwi.getExtraInfo().toLowerCase().endsWith("wap")) {
			isCMWAP = true;
			return true;
		} else {
			isCMWAP = false;
			return false;
		}
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		sActiveNetInfo = connectivity.getActiveNetworkInfo();
		// The type and APN lookups run before isCMWAP and the thread flags are reset, so all
		// cached fields agree when the flags are cleared.
		getNetWorkType(context);
		getCurrentUsedAPNType(context);
		isCMWAP = isCMWAP(sActiveNetInfo);
		PrintLog.out("checkNetwork");
		HttpThread.isProxy_Inited = false;
		HttpThread_OnlyForNew.isProxy_Inited = false;
		ImageThread.isProxy_Inited= false;
		if (sActiveNetInfo != null && sActiveNetInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static boolean checkNetworkSettings(Context context) {
		if (!checkNetwork(context)) {
			// Opens wireless settings when not connected.
			Intent i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(i);
			return false;
		}
		return true;
	}

	/**
	 * 获得系统的接入点
	 */
	public static APNType getCurrentUsedAPNType(Context ctx) {
		Log.d("getCurrentUsedAPNType");
		Cursor c = null;
		APNType apnType = APNType.Unknow;
		try {
			ContentResolver resolver = ctx.getContentResolver();
			c = resolver.query(PREFERRED_APN_URI, new String[] { "_id",
					"name", "apn", "proxy", "port" }, null, null, null);
			// An empty cursor returns Unknow with sProxy cleared; a null cursor throws here and
			// also ends in the catch as Unknow.
			c.moveToFirst();
			if (c.isAfterLast()) {
				sProxy = null;
				c.close();
				return apnType;
			} else {
				String id = c.getString(0);
				String name = c.getString(1);
				String apn = c.getString(2);

				String proxy = c.getString(3);
				String prot = c.getString(4);
				c.close();
				Log.d(id + " proxy:" + proxy + " prot:" + prot + " apn:" + apn);
				// A blank or non-numeric port stays -1, which forces MOB_NET below.
				int port = -1;
				if (prot != null && prot.trim().length() != 0) {
					try {
						port = Integer.parseInt(prot);
					} catch (Exception e) {
						e.printStackTrace();
						port = -1;
					}
				}

				// MOB_WAP needs a non-blank proxy, a positive port and an APN ending in "wap"; for
				// example proxy set, port 80, apn "abcwap" gives MOB_WAP.
				if (proxy != null && proxy.trim().length() != 0 && port > 0
						&& apn != null
						&& apn.trim().toLowerCase().endsWith("wap")) {
					sProxy = new HttpHost(proxy, port);
					apnType = APNType.MOB_WAP;
				} else {
					sProxy = null;
					apnType = APNType.MOB_NET;
				}
				return apnType;
			}
		} catch (Exception e) {
			Log.d("getCurrentUsedAPNTypeException");
			sProxy = null;
			apnType = APNType.Unknow;
			return apnType;
		}
	}
}
