/*
 * Runs a looper thread whose handler takes request bundles and sends each one as a POST (HTTP_TYPE
 * 1) or a GET (HTTP_TYPE 2) through one HttpClient that every instance shares. The text reply goes
 * to each handler named in HTTP_SENDER via BaseApplication.handlerMap. An empty or failed reply is
 * replaced by the net_error string first. Both request methods add an appkey and an author
 * (BaseApplication.sessionid) pair, and they use the cache manager keyed by the built request. The
 * handler only exists after run() starts, which is why mHandler is volatile.
 */
package com.velreren.t.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velreren.t.R;
import com.velreren.t.cache.CacheFactory;
import com.velreren.t.cache.ICacheManager;
import com.velreren.t.data.Url;
import com.velreren.t.ota.NetUtils;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpThread_OnlyForNew extends Thread {
	/**管理器*/
	public static ICacheManager<String> manager = CacheFactory.creator((byte) 1);
	/**服务器地址*/
	public static String httpRequestHost = Url.getHost();

	/**
	 * Last request started by PostUrl or getUrl, shared by every instance; starting a new request
	 * aborts this one first.
	 */
	public static HttpRequestBase httpReq = null;
	/**http客户端*/
	private static HttpClient httpClient = new DefaultHttpClient();
	
	/**
	 * Set on the first handled message, so NetUtils.ifProxy configures the shared client once per
	 * process rather than once per instance.
	 */
	public static boolean isProxy_Inited = false; //最基本的代理判断，只判断一次。
	
	/**http返回处理*/
	private static BasicResponseHandler respHandler = new BasicResponseHandler();
	/**消息 - 请求*/
	public static final String CMD_REQ = "CMD_HTTP";
	/**请求*/
	public static final int CMD_HTTP = 1;
	public static final int CMD_HTTP_CANCEL = 2;
	
	/**超时时间(ms)*/
	private static final int mTimeout = 10000;
	
	/**
	 * Once true, the handler drops incoming messages instead of sending requests.
	 */
	public boolean mIsQuit = false;
	/**信息处理类*/
	public volatile Handler mHandler = null;
	private Context ctx = null;
	/**
	 * 构造方法
	 * */
	public HttpThread_OnlyForNew(Context context)
	{
		// The timeouts go into the static client's params, so each new instance writes the same
		// 10000 ms connect and socket limits again.
		ctx = context;
		
		//设置http超时时间
		httpClient.getParams().setParameter(
				"http.connection.timeout", mTimeout);
		httpClient.getParams().setParameter(
				"http.socket.timeout", mTimeout);
	}
	/**
	 * 向activity发送返回信息
	 * @param data 请求数据
	 * @param strReturn 返回的信息
	 * @return 是否已发送
	 * */
	private static boolean SendMsg2Activity(Bundle data, String strReturn) {
		/**发送人*/
		String[] strSenders = data.getStringArray("HTTP_SENDER");
		// Without HTTP_SENDER no receiver can be found, so the reply is dropped.
		if (strSenders == null) {
			return false;
		}

		if (BaseApplication.handlerMap == null) {
			return false;// handlerMap中无任何可接收信息的窗口
		}
		Handler mHandler;

		// Senders missing from handlerMap are skipped, and the method still returns true when none
		// matched.
		for (String sender : strSenders) {
			mHandler = BaseApplication.handlerMap.get(sender);
			if (mHandler != null) {
				Message msgRet = mHandler.obtainMessage();
				// 替换
				data.putString("HTTP_RETURN", strReturn);
				// Every receiver's message holds the same bundle, so all of them see the same
				// HTTP_RETURN value.
				msgRet.setData(data);
				mHandler.sendMessage(msgRet);
			}
		}
		return true;
	}

	public void run() {
		// Looper.prepare must run before the Handler is built, so that the handler binds to this
		// thread's queue.
		Looper.prepare();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mIsQuit) {
					removeMessages(1000);
				} else {
					if (msg != null) {
						Bundle data = msg.getData();
						
						if (data == null) {
							return;
						}
						
						/**url 地址*/
						String strUrl = data.getString("HTTP_URL");
						/**url 参数*/
						String strParm = data.getString("HTTP_URL_PARAMETER");
						/**是否使用缓存*/
						boolean useCache = data.getBoolean("HTTP_URL_USECACHE");
						/**返回字串*/
						String strReturn = null;
						/**发送方式*/
						int iHttpType = data.getInt("HTTP_TYPE");
						
						// Runs lazily on the looper thread, before the first request is sent.
						if(!isProxy_Inited)
						{
							isProxy_Inited = true;
							NetUtils.ifProxy(httpClient);
						}
						
						// The catches below only swallow the error, so strReturn stays null and
						// the receivers get the net_error text.
						try {
							// A missing or unknown HTTP_TYPE (getInt gives 0) matches neither case
							// and leaves strReturn null.
							switch (iHttpType) {
							/**post*/
							case 1:
								strReturn = PostUrl(strUrl, strParm, useCache);
								break;
							/**get*/
							case 2:
								strReturn = getUrl(strUrl, strParm, useCache);
								break;
							}
						} catch (ClientProtocolException e) {
							// 协议错误时返回网络错误提示
						} catch (IOException e) {
							//在连接超时或网络不正常在时候，出错
						}
						catch(Exception e)
						{
							e.printStackTrace();
							PrintLog.out("-----NullPointerException----org.apache.http.impl.client.DefaultRequestDirector.execute(DefaultRequestDirector.java:445)");
						}
						

						// A null, empty or failed reply becomes the localized net_error string, so
						// receivers never get an empty HTTP_RETURN.
						if (Function.IsEmptyString(strReturn)) {
							strReturn = ctx.getString(R.string.net_error);
						}

						SendMsg2Activity(data, strReturn);
						
						PrintLog.printLog(strReturn);//返回信息

						// While BaseApplication.getNew is non-zero, the same request is queued
						// again 10 000 ms later. Polling goes on until the flag is 0 or mIsQuit is
						// set.
						if(BaseApplication.getNew==0)
							{}
						else{ // 10秒后重新请求
									Message msg2 = mHandler.obtainMessage(CMD_HTTP);
									if (msg2 != null) {
											// copyFrom replaces what and data with those of the
											// handled message, so the resend carries the same
											// request bundle.
											msg2.copyFrom(msg);
											mHandler.sendMessageDelayed(msg2, 1000 * 10);				
								}						
					}
				}
				}

			}
		};
		// Blocks here, handling messages, until the looper is quit.
		Looper.loop();// 建立消息循环的步骤
		// Runs only after the looper quits. It shuts down the static client that other instances
		// share, and leaves a new one with the same settings for a service created again.
		httpClient.getConnectionManager().shutdown();
		httpClient = new DefaultHttpClient(httpClient.getParams());
	}
	
	/**
	 * post方式向服务器发送
	 * @param strParameter post的内容
	 * @param strUrl 服务器端的网址
	 * @param useCache 是否使用缓存
	 * @return post方式向服务器发送,格式为URL?key=value&key1=value1... ...
	 * @throws ClientProtocolException
	 * @throws IOException 
	 * */
	public static String PostUrl(String strUrl, String strParameter,
			boolean useCache) throws ClientProtocolException, IOException {
		// This text is non-empty, so the handler passes it on as the reply.
		if(Function.IsEmptyString(strUrl)){
			return "URL参数非法";
		}
		
		// Holds the path plus the query, without the host. For path "a.do" it becomes
		// "a.do?appkey=...&author=" followed by sessionid.
		StringBuffer strUrlFinal = new StringBuffer(strUrl);
		if(Function.IsEmptyString(strParameter)){
			strParameter="";
		}
			strUrlFinal.append("?");
			strUrlFinal.append("appkey=");
			strUrlFinal.append("YOUR_APP_KEY");

			strUrlFinal.append("&author=");
			strUrlFinal.append(BaseApplication.sessionid);
		PrintLog.printLog("PostUrl: "+httpRequestHost+strUrlFinal.toString());

		
		// The POST body puts the caller's parameters first. For "id=5" the body starts
		// "id=5&appkey=", and it ends with the same author pair.
		StringBuffer strUrlFinal1 = new StringBuffer();
		if(!Function.IsEmptyString(strParameter)){
			strUrlFinal1.append(strParameter);
			strUrlFinal1.append("&");
		}
		strUrlFinal1.append("appkey=");
		strUrlFinal1.append("YOUR_APP_KEY");
		strUrlFinal1.append("&author=");
		strUrlFinal1.append(BaseApplication.sessionid);
		
		if (useCache) {
			{
				// The cache key is the path-and-query, then "&", then the body, with no host in
				// it.
				String cache = manager.getCache(strUrlFinal.toString()+"&"+strUrlFinal1.toString());
				if (!Function.IsEmptyString(cache)) {
					PrintLog.printLog("getCache: " + cache);
					return cache;
				}
			}
		}
		// 格式为URL?key=value&key1=value1... ...
		HttpPost httpPost = new HttpPost(httpRequestHost+strUrlFinal.toString());
		if (httpReq != null)
		 httpReq.abort();
		httpReq = httpPost;
		
		// 设置内容的编码
		httpPost.setEntity(new StringEntity(strUrlFinal1.toString(), "UTF-8"));

		// BasicResponseHandler returns the body as a String and throws for status codes of 300 and
		// above, which the handler catches.
		String ret = httpClient.execute(httpPost, respHandler);
		// 获取http返回数据
		if(!Function.IsEmptyString(ret))
		{
			// Non-empty replies are cached even when useCache is false; the flag only controls
			// reading.
			manager.putCache(strUrlFinal.toString()+"&"+strUrlFinal1.toString(), ret);
			return ret;
		}
		
		return null;
	}
	
	/**
	 * get方式向服务器发送
	 * @param strUrl 服务器端地址
	 * @param strParameter 接口后接参数(如:Interface.aspx?key1=value1&key2=value2添加key1 key2的value1 value2)
	 * @param useCache 是否使用缓存
	 * @return get方式向服务器发送,格式为URL?key=value&key1=value1... ...
	 * @throws ClientProtocolException
	 * @throws IOException
	 * */
	public static String getUrl(String strUrl, String strParameter,
			boolean useCache) throws ClientProtocolException, IOException {
		if(Function.IsEmptyString(strUrl))
		{
			return "URL参数非法";
		}
		// Builds the full URL with the host. Path "list.do" with parameters "page=2" gives host +
		// "list.do?page=2&appkey=...&author=" followed by sessionid.
		StringBuffer strUrlFinal = new StringBuffer(httpRequestHost);
		strUrlFinal.append(strUrl);
		if(!Function.IsEmptyString(strParameter)){
			strUrlFinal.append("?");
			strUrlFinal.append(strParameter);
			
			strUrlFinal.append("&appkey=");
			strUrlFinal.append("YOUR_APP_KEY");
			strUrlFinal.append("&author=");
			strUrlFinal.append(BaseApplication.sessionid);
			
			
		}
		else
		{
			strUrlFinal.append("?");
			strUrlFinal.append("appkey=");
			strUrlFinal.append("YOUR_APP_KEY");
			strUrlFinal.append("&author=");
			strUrlFinal.append(BaseApplication.sessionid);
		}
		
		PrintLog.printLog("getUrl: "+strUrlFinal.toString());
		if (useCache) {
			{
				/**缓存*/
				String cache = manager.getCache(strUrlFinal.toString());
				if (!Function.IsEmptyString(cache)) {
					PrintLog.printLog("getCache: " + cache);
					return cache;
				}
			}
		}
		// 格式为URL?key=value&key1=value1... ...
		HttpGet httpGet = new HttpGet(strUrlFinal.toString());
		if (httpReq != null)
			 httpReq.abort();
		
		httpReq = httpGet;
		// The reply is returned without being stored in the cache.
		String ret = httpClient.execute(httpGet, respHandler);
		// 获取http返回数据
		if(!Function.IsEmptyString(ret))
		{
			return ret;
		}
		return null;
	}

}
