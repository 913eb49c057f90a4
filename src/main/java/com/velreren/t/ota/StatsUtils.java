package com.velreren.t.ota;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.velreren.t.data.Url;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Start-up and exit reports. The start-up reply is XML:
 * &lt;response&gt;&lt;respcode/&gt;&lt;updateType/&gt;&lt;updateUrl/&gt;&lt;changes/&gt;&lt;/response&gt;
 */
public class StatsUtils {
	public static String getInitAppUrl(Context ctx) {
		return getUrl(ctx, "stats/init.xml");
	}

	public static String getExitAppUrl(Context ctx) {
		return getUrl(ctx, "stats/exit.xml");
	}

	private static String getUrl(Context ctx, String path) {
		int ver = 0;
		try {
			ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Url.getHost() + path + "?ver=" + ver + "&os=Android";
	}

	/**
	 * Reads the reply up to the end of its root element, so the "}" HttpThread appends after it is
	 * never parsed. Returns null for anything it cannot read.
	 */
	public static OtaResponse parseInitAppXML(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int respcode = -1;
			String type = null, url = null, changes = null;
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("respcode".equals(name)) {
						respcode = Integer.parseInt(parser.nextText().trim());
					} else if ("updateType".equals(name)) {
						type = parser.nextText().trim();
					} else if ("updateUrl".equals(name)) {
						url = parser.nextText().trim();
					} else if ("changes".equals(name)) {
						changes = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
					return new OtaResponse(respcode, new Version(type, url, changes));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
