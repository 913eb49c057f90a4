package com.velreren.t.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Start-only service that owns three worker threads and routes each start command to one of them
 * by the "HTTP" extra.
 */
public class HttpService extends Service {
	private HttpThread			m_HttpThread	= null;

	private HttpThread_OnlyForNew	m_HttpThread_Only4New = null;
	
	private ImageThread			m_ImageThread	= null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化网络访问线程
		m_HttpThread = new HttpThread(this);
		m_HttpThread.start();

		m_HttpThread_Only4New = new HttpThread_OnlyForNew(this);
		m_HttpThread_Only4New.start();
		
		// onDestroy stops every ImageThread through the static flag; a service created again
		// clears it for its own.
		ImageThread.mIsQuit = false;
		m_ImageThread = new ImageThread();
		m_ImageThread.start();

		// A start command can follow at once, so each worker must have its handler first.
		while (m_HttpThread.mHandler == null || m_HttpThread_Only4New.mHandler == null
				|| m_ImageThread.mHandler == null)
			Thread.yield();
	}

	/**
	 * 结束中断所有的线程
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// onCreate waited for each worker's mHandler, so these checks always pass.
		if (m_HttpThread.mHandler != null) {
			m_HttpThread.mHandler.getLooper().quit();
		}

		// 互斥处理, 非线程安全
		m_HttpThread.mIsQuit = true;

		if (m_HttpThread_Only4New.mHandler != null) {
			m_HttpThread_Only4New.mHandler.getLooper().quit();
		}

		// 互斥处理, 非线程安全
		m_HttpThread_Only4New.mIsQuit = true;
		
		if (m_ImageThread.mHandler != null) {
			m_ImageThread.mHandler.getLooper().quit();
		}

		// 互斥处理, 非线程安全
		ImageThread.mIsQuit = true;
		
	}

	/***
	 * 开始请求(Starts an Activity-lifecycle-independent Http request.)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				int iCMD = data.getInt("HTTP");
				
				// 1000 and 4000 go to the two HTTP threads and 3000 to the image thread. 2000
				// aborts the current shared request. A missing extra reads as 0 and matches
				// nothing.
				switch (iCMD) {
				case 1000:
					sendMsg(m_HttpThread.mHandler, intent, false);
					break;
				case 4000:
					sendMsg(m_HttpThread_Only4New.mHandler, intent, false);
					break;
				case 2000:
					if (HttpThread.httpReq != null && !HttpThread.httpReq.isAborted()) {
						HttpThread.httpReq.abort();
					}
					break;
					
				case 3000:
					sendMsg(m_ImageThread.mHandler, intent, false);
					break;
				}
			}
		}
	}

	/**
	 * 向HTTP工作现场发送请求
	 */
	private boolean sendMsg(Handler handler, Intent intent, boolean bIsFont) {
		boolean success = false;

		if (handler == null)
			return success;
		// Every worker gets the same what code, and the whole extras bundle travels as message
		// data.
		Message msg = handler.obtainMessage(HttpThread.CMD_HTTP);
		if (msg == null)
			return success;
		msg.setData(intent.getExtras());

		return handler.sendMessage(msg);
	}

}
