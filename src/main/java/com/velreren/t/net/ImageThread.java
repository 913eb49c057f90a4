/*
 * Runs a looper thread that turns request bundles into Drawables and posts each one, as msg.obj
 * with the request bundle, to the handlers named in HTTP_SENDER. getUrl tries three ways in order:
 * decode the response stream directly, save the response body to a cache file and decode that, and
 * finally read the address through java.net.URL. When bBuffer is set, each way first checks the
 * Drawable cache under URL plus parameters and stores what it decodes there. The HttpClient, the
 * quit flag and the proxy flag are static, so every instance shares them.
 */
package com.velreren.t.net;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velreren.t.cache.CacheFactory;
import com.velreren.t.cache.DataFile;
import com.velreren.t.cache.ICacheManager;
import com.velreren.t.ota.NetUtils;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageThread extends Thread {

	/** 管理器 */
	public static ICacheManager<Drawable> manager = CacheFactory.creator((byte) 2);

	public static HttpRequestBase httpReq = null;

	/**
	 * Static, so setting it makes the handler of every instance drop its messages.
	 */
	public static boolean mIsQuit = false;
	/** http客户端 */
	private static HttpClient mHttpClient = new DefaultHttpClient();
	/**
	 * Set on the first handled message so that NetUtils.ifProxy configures the shared client once
	 * per process.
	 */
	public static boolean isProxy_Inited = false; //最基本的代理判断，只判断一次。

	/** 超时时间(ms) */
	private static final int mTimeout = 10000;

	/**
	 * 信息处理类
	 * */
	public volatile Handler mHandler = null;

	/**
	 * 构造方法
	 * */
	public ImageThread() {
		// Writes into the static client's params, so each construction sets the same 10000 ms
		// limits again.
		mHttpClient.getParams().setParameter("http.connection.timeout",
				mTimeout);
		mHttpClient.getParams().setParameter("http.socket.timeout",
				mTimeout);
	}

	/**
	 * 向activity发送返回信息
	 * 
	 * @param data
	 *            请求数据
	 * @param drawable
	 *            返回的图片
	 * @return 是否已发送
	 * */
	private static boolean SendMsg2Activity(Bundle data, Drawable drawable) {
		/**发送人*/
		String[] strSenders = data.getStringArray("HTTP_SENDER");
		// With no HTTP_SENDER there is no receiver, so the image is dropped.
		if (strSenders == null) {
			return false;
		}

		if (BaseApplication.handlerMap == null) {
			return false;// handlerMap中无任何可接收信息的窗口
		}
		Handler mHandler;

		// Names missing from handlerMap are skipped, and true is returned even when none matched.
		for (String sender : strSenders) {
			mHandler = BaseApplication.handlerMap.get(sender);
			if (mHandler != null) {
				Message msgRet = mHandler.obtainMessage();
				msgRet.setData(data);
				// The drawable is null when every attempt failed, so receivers must check obj
				// before using it.
				msgRet.obj = drawable;
				mHandler.sendMessage(msgRet);
			}
		}
		return true;
	}

	public void run() {
		// Must run before the Handler is created so that it binds to this thread's queue.
		Looper.prepare();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mIsQuit) {
					removeMessages(3000);
				} else {
					if (msg != null) {
						Bundle data = msg.getData();

						if (data == null) {
							return;
						}

						String strUrl = data.getString("HTTP_URL");
						long dwSequenceId = data
								.getLong("HTTP_SEQUENCEID");
						// A missing IMG_NOT_CACHE reads as false, so caching is on unless the
						// sender turned it off.
						boolean bBuffer = !data
								.getBoolean("IMG_NOT_CACHE");

						if (!isProxy_Inited) {
							isProxy_Inited = true;
							NetUtils.ifProxy(mHttpClient);
						}
						
						// No parameters are passed, so both the request URL and the cache key are
						// the bare HTTP_URL.
						Drawable drawable = getUrl(strUrl, null, dwSequenceId, bBuffer);
						

						// Sent even when the drawable is null, so the sender always gets an
						// answer.
						SendMsg2Activity(data, drawable);

					}

				}

			}
		};
		Looper.loop();// 建立消息循环的步骤
		// Reached only after the looper quits.
		mHttpClient.getConnectionManager().shutdown();
		// A service created again in this process gets a new client with the same settings.
		mHttpClient = new DefaultHttpClient(mHttpClient.getParams());
	}

	/**
	 * get方式获取图片,依次尝试直接解码、保存为文件后解码、通过URL读取
	 * 
	 * @param strUrl
	 *            图片地址
	 * @param strParm
	 *            地址后接参数
	 * @param dwSequenceId
	 *            请求标记
	 * @param bBuffer
	 *            是否使用缓存
	 * @return 获取到的图片,失败为null
	 * */
	public static Drawable getUrl(String strUrl, String strParm,
			long dwSequenceId, boolean bBuffer) {
		// A null or blank URL returns null without any request or cache lookup.
		if (strUrl == null || strUrl.trim().length() == 0) {
			return null;
		}

		Drawable draw = getUrl_imgO(strUrl, strParm, dwSequenceId, bBuffer);
		if (draw != null) {
			return draw;
		}

		// This attempt returns non-null only when the saved body decodes, so the direct URL read
		// below runs when a request fails or its body is not an image.
		draw = getUrl_imgO_bmp(strUrl, strParm, dwSequenceId, bBuffer);
		if (draw != null) {
			return draw;
		}

		// The same empty-string normalisation gives this last attempt the same cache key as the
		// first two.
		if(Function.IsEmptyString(strParm))
		{
			strParm="";
		}

		PrintLog.printLog(strUrl+strParm);
		if (bBuffer) {
			{
				/**缓存*/
				Drawable cache = manager.getCache(strUrl+strParm);
				if (cache != null) {
					PrintLog.printLog("getCache: " + cache.toString());
					return cache;
				}
			}
		}

		// This attempt bypasses mHttpClient, so the client's proxy and timeout settings do not
		// apply to it.
		try {
			// 直接通过URL读取
			Drawable ret = Drawable.createFromStream(new URL(strUrl+strParm).openStream(),
					dwSequenceId + "");
			if (ret != null) {
				if (bBuffer) {
					manager.putCache(strUrl+strParm, ret);// 添加缓存
				}
				return ret;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e){
			// An out-of-memory error while decoding is caught like an I/O error: a collection is
			// requested and null is returned.
			e.printStackTrace();
			System.gc();
		}
		return null;

	}

	/**
	 * First attempt: it decodes the response body as it streams in and returns null on any request
	 * exception or undecodable body.
	 */
	public static Drawable getUrl_imgO(String strUrl, String strParm,
			long dwSequenceId, boolean bBuffer) {
		if(Function.IsEmptyString(strParm))
		{
			strParm="";
		}
		
		PrintLog.printLog(strUrl+strParm);
		if (bBuffer) {
			{
				/**缓存*/
				Drawable cache = manager.getCache(strUrl+strParm);
				if (cache != null) {
					PrintLog.printLog("getCache: " + cache.toString());
					return cache;
				}
			}
		}

		StringBuffer strUrlFinal = new StringBuffer("" + strUrl);
		strUrlFinal.append(strParm);
		// 格式为URL?key=value&key1=value1... ...
		HttpGet httpGet = new HttpGet(strUrlFinal.toString());
		try {
			HttpResponse response = null;
			try {
				// Any failure here, such as a timeout or a bad URL, returns null at once so that
				// getUrl can go on to the next way.
				response = mHttpClient.execute(httpGet);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			HttpEntity entity = response.getEntity();

			// 获得输入流
			InputStream inputStream = entity.getContent();
			// 获取http返回数据

			Drawable draw = Drawable.createFromStream(inputStream, dwSequenceId
					+ "");
			// Closing the body gives the client's single connection back for the next request.
			inputStream.close();

			if (draw != null) {
				if (bBuffer) {
					manager.putCache(strUrl+strParm, draw);// 添加缓存
				}
				return draw;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
		}
		return null;
	}

	/**
	 * Second attempt: it sends a new request instead of reusing the body from the first one.
	 */
	public static Drawable getUrl_imgO_bmp(String strUrl, String strParm,
			long dwSequenceId, boolean bBuffer) {
		if(Function.IsEmptyString(strParm))
		{
			strParm="";
		}
		
		PrintLog.printLog(strUrl+strParm);
		if (bBuffer) {
			{
				/**缓存*/
				Drawable cache = manager.getCache(strUrl+strParm);
				if (cache != null) {
					
					PrintLog.printLog("getCache: " + cache.toString());
					return cache;
				}
			}
		}

		StringBuffer strUrlFinal = new StringBuffer("" + strUrl);
		strUrlFinal.append(strParm);
		// 格式为URL?key=value&key1=value1... ...
		HttpGet httpGet = new HttpGet(strUrlFinal.toString());
		try {
			HttpResponse response = null;
			try {
				response = mHttpClient.execute(httpGet);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			HttpEntity entity = response.getEntity();

			// 获得输入流
			InputStream inputStream = entity.getContent();
			// 获取http返回数据

			if(inputStream!=null)
			{
				// 先写入缓存文件,再从文件解码
				byte[] buffer = new byte[8192];
				// Every call writes to the same fixed file, overwriting the previous image. A write
				// error returns null, so a previous image in the file is never decoded for this URL.
				String up_path = DataFile.getCachePath()+"/"+"bmpgif.jpg";
				
				// Copies the body to the file in 8192-byte chunks until read returns -1.
				try {
					File file = new File(up_path);
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(inputStream);
					while (true) {
						int read = bis.read(buffer);
						if (read == -1) {
							break;
						}
						fos.write(buffer, 0, read);
						}
					bis.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				// Decodes the saved file. getBitmap() is null when the file is not a decodable
				// image.
				BitmapDrawable bmpdraw=new BitmapDrawable(up_path);

				// Only a decoded bitmap is returned, and cached when bBuffer is set.
				if (bmpdraw.getBitmap() != null) {
					if (bBuffer)
						manager.putCache(strUrl+strParm, bmpdraw);
					return bmpdraw;
				}
			}

			// Reached when the content stream is null or the saved file did not decode as a
			// bitmap.
			Drawable draw = Drawable.createFromStream(inputStream, dwSequenceId
					+ "");

			if (draw != null) {
				if (bBuffer) {
					manager.putCache(strUrl+strParm, draw);// 添加缓存
				}
				return draw;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e){
			// Out-of-memory while decoding is caught: a collection is requested and null is
			// returned.
			e.printStackTrace();
			System.gc();
		}
		return null;
	}


}
