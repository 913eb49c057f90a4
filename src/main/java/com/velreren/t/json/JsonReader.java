/*
 * Reads the message and code from a NetJsonDataStruct's JSON text into the struct, then dispatches
 * on its type. For MY_CARES it calls parserNetJson_mycares, which returns without further changes.
 * The constructors and close keep no state.
 */
package com.velreren.t.json;

import com.velreren.t.feed.data.JsonDataType;
import com.velreren.t.feed.data.NetJsonDataStruct;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader implements Closeable {

	public JsonReader() {
	}

	public JsonReader(String json) {
	}

	public JsonReader(JSONObject jsonObj) {
	}

	public JsonReader(Reader in) {
	}

	public static void parserNetJson(NetJsonDataStruct netdata) {
		if (null == netdata)
			return;

		JSONObject jsonObj;

		// Unparseable text sets message to null and returns before code is touched.
		try {
			jsonObj = new JSONObject(netdata.getJson());
		} catch (JSONException e) {
			e.printStackTrace();
			netdata.setMessage(null);
			return;
		}

		String message = jsonObj.optString("message");
		netdata.setMessage(message);

		int code = jsonObj.optInt("code");
		netdata.setCode(code);

		switch (netdata.getType()) {
		case JsonDataType.MY_CARES: {
			parserNetJson_mycares(netdata);
		}
			break;

		}
	}

	public static void parserNetJson_mycares(NetJsonDataStruct netdata) {
		return;
	}

	@Override
	public void close() throws IOException {

	}

}
