/*
 * Holds the server's init reply (respcode and Version) and defines the message codes LoadAct's
 * handler understands; wishUpdate and notifyByToast turn this state into handler messages instead
 * of touching the UI.
 */
package com.velreren.t.ota;

import android.os.Handler;
import android.os.Message;

public class OtaResponse {

	/**
	 * Codes strictly between START and END are GUI actions for LoadAct.onHandleMessage; the two
	 * bounds are never sent.
	 */
	public static final int GUI_MSG_OTA_START = 100;
	public static final int GUI_UPDATE_DAILOG = 101;
	public static final int GUI_START_TALK = 102;
	public static final int GUI_SHOW_TOAST = 103;
	public static final int GUI_MSG_OTA_END = 110;
	public int respcode;


	public Version version;

	public OtaResponse(int respcode,Version version) {
		super();
		this.respcode = respcode;
		this.version = version;
	}

	public void wishUpdate(Handler handler) {
		Message m = new Message();
		if (version != null) {
			// {1:可更新；2：强制更新}
			String type = version.getUpdateType();
			String url = version.getUpdateUrl();
			// Only type "1" or "2" with a non-blank URL asks for the dialog; any other type, or a
			// missing URL, continues to startTalk.
			if (("2".equals(type) || "1".equals(type)) && (url != null&&url.trim().length()>0)) {
				m.what = GUI_UPDATE_DAILOG;
				m.obj = version;
				handler.sendMessage(m);
				return;
			} 
		}
		m.what = GUI_START_TALK;
		handler.sendMessage(m);
	}

	public void showUpdateDialog(Handler handler) {
	}

	/**
	 * Returns silently on a non-positive id, null activity or null handler. The string id travels
	 * in arg1, so this can run on a worker thread.
	 */
	public static void notifyByToast(LoadAct mAct, int toast_id) {
		if(toast_id<=0){
			return ;
		}
		if(mAct==null){
			return ;
		}
		Handler handler = mAct.getHandler();
		if(handler==null){
			return ;
		}
		Message m = new Message();
		m.what = GUI_SHOW_TOAST;
		m.arg1 = toast_id;
		handler.sendMessage(m);
	}
}
