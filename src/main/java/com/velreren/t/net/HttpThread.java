/*
 * Runs network requests on a background Looper thread and hands each reply to UI handlers by name.
 * HttpService queues messages whose Bundle names the URL, parameters, cache flag, request type and
 * detail code. handleMessage picks a GET, form POST, multipart feed POST or bare init GET,
 * normalizes the text, and posts it back through SendMsg2Activity. The HTTP client, the tracked
 * request, the proxy flag and the response cache are static, so every instance shares them. The
 * GET and form POST paths abort whatever request is stored before starting their own. When the
 * loop quits, the client's connections are shut down and a fresh client with the same parameters
 * replaces it.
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
import com.velreren.t.debug.Log;
import com.velreren.t.ota.NetUtils;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/***
 * 进行网络请求的工作现场 拒绝 与UI有任何的交互操作), 仅完全负责后台请求, 返回结果, 通过Message机制与UI交互数据
 * 
 */
public class HttpThread extends Thread {
	public final static String	CMD_REQ	= "CMD_HTTP";

	/**
	 * Thirty seconds in milliseconds; the constructor applies it as both the connect timeout and
	 * the socket read timeout on the shared client.
	 */
	private static final int	mTimeout	= 30 * 1000;

	/**
	 * The message what code that HttpService.sendMsg uses for every request it queues.
	 */
	public final static int		CMD_HTTP			= 1;

	public final static int		CMD_HTTP_CANCEL		= 2;

	private static final String	APP_KEY		= "YOUR_APP_KEY";

	/***
	 * 获取HTTP到RES		// 字符串流
	 */
	public static ResponseHandler<String>	handler	= new ResponseHandler<String>() {
														// Reads the whole body as UTF-8 line by line, adding
														// a newline after each line, then cuts the leading
														// text, so a body of ok{"a":1} becomes {"a":1} plus
														// a newline. With no '{' the text is kept whole, and
														// a response without an entity yields null.
														public String handleResponse(HttpResponse response)
																throws ClientProtocolException, IOException {
															HttpEntity entity = response.getEntity();
															if (entity != null) {
																StringBuffer sb = new StringBuffer();
																InputStream in = entity.getContent();
																if (in != null) {
																	BufferedReader reader = new BufferedReader(
																			new InputStreamReader(in, "UTF-8"));
																	String line = null;
																	while ((line = reader.readLine()) != null) {
																		sb.append(line).append("\n");
																	}
																}
																// drop anything before the first '{'
																int iPos = sb.indexOf("{");
																if (iPos < 0)
																	iPos = 0;
																sb.delete(0, iPos);
																return sb.toString();
															}
															return null;
														}
													};

	/**
	 * Response cache shared by all request methods; GET keys are the request URLs, while form POST
	 * keys join the query URL and the body with '&'.
	 */
	public static ICacheManager<String> manager = CacheFactory.creator((byte) 1);

	/** http request */
	public static String				httpRequestHost	= Url.getHost();												// 服务器地址

	/**
	 * 中止请求HTTPRequest标识
	 */
	public static HttpRequestBase		httpReq			= null;

	/***
	 * Http客户端
	 */
	private static HttpClient			httpClient		= new DefaultHttpClient();

	/**
	 * Static and not cleared in this class, so NetUtils.ifProxy configures the shared client once
	 * per process, on the first request handled.
	 */
	public static boolean				isProxy_Inited	= false;

	private static BasicResponseHandler	respHandler		= new BasicResponseHandler();	// 处理HTTP返回

	/**
	 * 结束运行标识
	 */
	public boolean						mIsQuit			= false;

	/**
	 * 本线程句柄
	 */
	public volatile Handler				mHandler		= null;

	/** 发析操作HandleMessage所在的主线程的Context*/
	private Context ctx	= null;
	
	/***
	 * 获取配置信息 设置连接服务器超时时间
	 */
	public HttpThread(Context ctx) {
		// Each construction writes the timeouts into the shared static client's parameters, so
		// they also govern requests made from any other thread that uses it.
		this.ctx = ctx;
		
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeout);
	}

	/***
	 * 发送消息到相关的Activity(核心在于从app的map映射找到对应发送请求的UI层实例)
	 * 
	 * @param data
	 * @param strReturn
	 * @return false if there are no senders or no handler map
	 */
	private static boolean SendMsg2Activity(Bundle data, String strReturn) {
		// Looks each sender name up in BaseApplication.handlerMap and posts the same Bundle, now
		// holding HTTP_RETURN, to each handler found; names with no handler are skipped, yet the
		// result is still true.
		boolean bResult = false;
		String[] strSenders = data.getStringArray("HTTP_SENDER");
		if (strSenders == null)
			return bResult;
		if (BaseApplication.handlerMap == null)
			return bResult;
		for (String strSender : strSenders) {
			android.os.Handler mHandler = BaseApplication.handlerMap.get(strSender);
			if (mHandler != null) {
				Message msgRet = mHandler.obtainMessage();
				data.putString("HTTP_RETURN", strReturn);
				msgRet.setData(data);
				mHandler.sendMessage(msgRet);
			}
		}
		return true;
	}

	/**
	 * HttpService spins until mHandler is non-null, so the handler must be assigned before
	 * Looper.loop blocks this thread.
	 */
	@Override
	public void run() {
		// 准备消息循环
		Looper.prepare();

		/**
		 * Sub-Thread use this Handler to receive message from Main-Thread.
		 * Here, we complete such procedures:
		 * 1. get data from Bundle/Msg from Main-Thread
		 * 2. launch heavy-loading network request
		 * 3. put the result into the Bundle
		 * 4. retrieve which activity/View we should pass/send Msg to.
		 *   
		 */
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				// Once mIsQuit is set and no message with what code 1000 is pending, the incoming
				// message is discarded without any request.
				if (mIsQuit == true && !mHandler.hasMessages(1000))// 线程退出时，清除所有消息
				{
					removeMessages(1000);
					return;
				}

				if (msg == null)
					return;
				Bundle data = msg.getData();
				if (data == null)
					return;

				// These fields come from the Bundle HttpService copied from the start Intent;
				// missing keys read as null, false or 0, and a type of 0 matches no case, so no
				// request is made and the error text is sent.
				String strUrl = data.getString("HTTP_URL");
				String strParm = data.getString("HTTP_URL_PARAMETER");
				boolean useCache = data.getBoolean("HTTP_URL_USECACHE");
				String strReturn = null;				
				int iHttpType = data.getInt("HTTP_TYPE");
				int iCmdDetail = data.getInt("HTTP_CMD_DETAIL");

				{
					if (!isProxy_Inited) 
					{
						isProxy_Inited = true;
						NetUtils.ifProxy(httpClient);
					}
				}

				try {
					// Type 2 is GET, 1 is a form POST, and 10 is the untokenized init call; a POST
					// with detail 1102 goes through the multipart-capable feed path.
					switch (iHttpType) {
						case 2: // GET
							strReturn = getUrl(strUrl, strParm, useCache, data); // may get data from cache
							break;
						case 1: // POST
							if (iCmdDetail == 1102) { // feed post, may carry a picture
								boolean hasPic = data.getBoolean("FEED_WITH_PIC");
								strReturn = PostUrlForFeedWithPic(strUrl, strParm, useCache, hasPic);
							} else {
								strReturn = PostUrl(strUrl, strParm, useCache);
							}
							break;
						case 10: // init app
							strReturn = getUrl_initApp(strUrl, null, false, data);
							break;
					}
				} catch (ClientProtocolException e) {
					PrintLog.printLog(e.getMessage());
				} catch (IOException e) {
					PrintLog.printLog(e.getMessage());
				} catch (Exception ne) {
					// Any other exception, including a runtime one thrown from inside the client,
					// is printed, and the request falls through with strReturn still null.
					ne.printStackTrace();
					PrintLog.out("-----NullPointerException----org.apache.http.impl.client.DefaultRequestDirector.execute(DefaultRequestDirector.java:445)");
				}
				PrintLog.printLog("org: '" + strReturn + "'");
				// A non-empty reply is trimmed and closed with '}' if it lacks one: {"a":1} plus a
				// newline becomes {"a":1}, and x{"a":1 becomes x{"a":1}. The fixed empty-URL error
				// text also gets a '}' appended. A null or empty reply is replaced by the app's
				// network-error string, so senders still receive text.
				if (!Function.IsEmptyString(strReturn)) 
				{
					strReturn = strReturn.trim(); // trim "\n"
					PrintLog.printLog("trim: '" + strReturn + "'");

					if (strReturn.endsWith("}")) {
						;
					} else {
						strReturn = strReturn + "}";
					}
					PrintLog.printLog("final: '" + strReturn + "'");
				} else {
					strReturn = ctx.getString(R.string.net_error);
				}

				// exit request: the result is not sent to the UI
				if (iCmdDetail==1202){
					Log.d("exit-rsp");
				}else
					SendMsg2Activity(data, strReturn);
				PrintLog.printLog(strReturn);
			}

		};
		// 启动消息循环
		Looper.loop();

		// 退出时清除对面所有连接
		httpClient.getConnectionManager().shutdown();
		// A service created again in this process gets a new client with the same settings.
		httpClient = new DefaultHttpClient(httpClient.getParams());
	}

	/**
	 * For example, strUrl /a with x=1 posts to host + /a?appkey=K&author=S&os=Android with the
	 * UTF-8 body x=1&appkey=K&author=S, where K is APP_KEY and S is the session id. The method
	 * returns a cached reply when allowed; otherwise it returns the fresh reply and caches it when
	 * non-empty. An empty strUrl returns a fixed error text.
	 */
	public static String PostUrl(String strUrl, String strParameter, boolean useCache) 
			throws ClientProtocolException, IOException 
	{

		String retCache = null;

		// check url
		if (Function.IsEmptyString(strUrl)) {
			return (retCache = "URL参数非法");
		}

		StringBuffer strUrlFinal = new StringBuffer(strUrl);
		if (Function.IsEmptyString(strParameter))
			strParameter = ""; // 空

		strUrlFinal.append("?appkey=");
		strUrlFinal.append(APP_KEY);

		strUrlFinal.append("&author=");
		strUrlFinal.append(BaseApplication.sessionid);

		strUrlFinal.append("&os=Android");
				
		// add request path.
		PrintLog.printLog("PostUrl: " + httpRequestHost + strUrl);

		StringBuffer strUrlFinal2 = new StringBuffer();// 提交的参数信息，非URL

		if (!Function.IsEmptyString(strParameter)) {
			strUrlFinal2.append(strParameter);
			strUrlFinal2.append("&");
		}
		strUrlFinal2.append("appkey=");
		strUrlFinal2.append(APP_KEY);
		strUrlFinal2.append("&author=");
		strUrlFinal2.append(BaseApplication.sessionid);

		if (useCache) {
			// The key omits httpRequestHost, so the same path and body share one entry whatever
			// the host is.
			String strCacheKey = strUrlFinal.toString() + "&" + strUrlFinal2.toString();
			retCache = manager.getCache(strCacheKey);
			if (!Function.IsEmptyString(retCache)) {
				PrintLog.printLog("getCache: " + retCache);
				return retCache;
			}
		}

		HttpPost httpPost = new HttpPost(httpRequestHost + strUrlFinal.toString());
		Log.d(""+(httpRequestHost + strUrl));
		
		// Only one request is tracked in the static httpReq: starting this one aborts the previous
		// one, and HttpService's cancel command aborts whatever is stored.
		if (httpReq != null) {
			httpReq.abort();
		}
		httpReq = httpPost;
		// 构建POST请求的表头
		StringEntity se = new StringEntity(strUrlFinal2.toString(), HTTP.UTF_8);
		httpPost.setEntity(se);
		// Blocks for up to the configured timeouts; protocol and IO errors propagate to
		// handleMessage.
		String ret = httpClient.execute(httpPost, handler);
		
		if (!Function.IsEmptyString(ret)) {
			String strCacheKey = strUrlFinal.toString() + "&" + strUrlFinal2.toString();
			manager.putCache(strCacheKey, ret);
			retCache = ret;
		} else {
			retCache = null;
		}
		
		return (retCache);
	}

	//发送带 pic 的feed
	public static String PostUrlForFeedWithPic(String strUrl, String strParameter, boolean useCache, boolean hasPic) throws ClientProtocolException, IOException {
		// Without a picture, this repeats PostUrl's form post, except that the URL lacks
		// os=Android. With one, it sends multipart parts built from the parameter string, never
		// reads or writes the cache, and does not replace httpReq.
		Log.d("---begin pic ---");
		String retCache = null;
		
		// check url
		if (Function.IsEmptyString(strUrl)) {
			return (retCache = "URL参数非法"); 
		}

		StringBuffer strUrlFinal = new StringBuffer(strUrl);
		if (Function.IsEmptyString(strParameter))
			strParameter = ""; // 空

			strUrlFinal.append("?appkey=");
			strUrlFinal.append(APP_KEY);

			strUrlFinal.append("&author=");
			strUrlFinal.append(BaseApplication.sessionid);

		// add request path.
		PrintLog.printLog("PostUrl: " + httpRequestHost + strUrl);

		if (!hasPic){
		StringBuffer strUrlFinal2 = new StringBuffer();// 提交的参数信息，非URL

		if (!Function.IsEmptyString(strParameter)) {
			strUrlFinal2.append(strParameter);
			strUrlFinal2.append("&");
		}
		strUrlFinal2.append("appkey=");
		strUrlFinal2.append(APP_KEY);
		strUrlFinal2.append("&author=");
		strUrlFinal2.append(BaseApplication.sessionid);

		if (useCache) {
			String strCacheKey = strUrlFinal.toString() + "&" + strUrlFinal2.toString();
			retCache = manager.getCache(strCacheKey);
			if (!Function.IsEmptyString(retCache)) {
				PrintLog.printLog("getCache: " + retCache);
				return retCache;
			}
		}

		HttpPost httpPost = new HttpPost(httpRequestHost + strUrlFinal.toString());
		Log.d(""+(httpRequestHost + strUrl));
		if (httpReq != null) {
			httpReq.abort();
		}
		httpReq = httpPost;
		// 构建POST请求的表头
		Log.d(strParameter);
		StringEntity se = new StringEntity(strUrlFinal2.toString(), HTTP.UTF_8);
		httpPost.setEntity(se);
		String ret = httpClient.execute(httpPost, handler);
		
		if (!Function.IsEmptyString(ret)) {
			String strCacheKey = strUrlFinal.toString() + "&" + strUrlFinal2.toString();
			manager.putCache(strCacheKey, ret);
			retCache = ret;
		} else {
			retCache = null;
		}
		
		}else{
			try {
				HttpPost httpPost = new HttpPost(httpRequestHost + strUrlFinal.toString());
				MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				Map<String, String> mapValues = new HashMap<String, String>();
				String fcnt="汉字";
				// Splits a=1&pic=/sd/x.jpg on '&' and then on '='. Pieces with fewer than two
				// parts are skipped, and only the first two parts are kept, so pic maps to
				// /sd/x.jpg.
				for(String key_value_pair : strParameter.split("&")){
					String [] key_value = key_value_pair.split("=");
					for(int i=0;i<key_value.length;i++){
						Log.d("idx="+i+":"+key_value[i]+"\n");
					}
					if(key_value!=null && key_value.length >= 2)  {
						mapValues.put(key_value[0], key_value[1]);
						// fcnt starts as a fixed placeholder and is replaced by the URL-decoded
						// fcnt value when one is present; other values go into parts as given,
						// still URL-encoded if they were.
						if(key_value[0].equalsIgnoreCase("fcnt")){
							fcnt = key_value[1];
							fcnt = URLDecoder.decode(fcnt);
						}
					}
				}
				
				for(String key : mapValues.keySet()){
					if("pic".equalsIgnoreCase(key)){ 
						// the picture is added below as a file part
					} else {
						if("fcnt".equalsIgnoreCase(key)){
							StringBody nStringBody = new StringBody(fcnt, "text/plain", Charset.forName(HTTP.UTF_8));
							nStringBody.getCharset();
							multiEntity.addPart(key, nStringBody);
						} else {
							multiEntity.addPart(key, new StringBody(mapValues.get(key), "text/plain", Charset.forName(HTTP.UTF_8)));
						}
					}
				}
				// The pic value is a local file path, and that file is sent as the pic part; the
				// text parts are UTF-8 text/plain bodies.
				String path = mapValues.get("pic");
				File file = new File(path);
				multiEntity.addPart("pic", new FileBody(file));				
				
				Log.d("path="+path+"\nfile.len="+file.length()+"\n");  
				
				httpPost.setEntity(multiEntity);
				// Copies the full multipart body, file bytes included, to the standard error
				// stream before the request is sent.
				multiEntity.writeTo(System.err);
				Log.d(""+(httpRequestHost + strUrl));
				String responseString =  httpClient.execute(httpPost, handler);
				// Only a non-empty reply is returned; an empty reply, or an IOException caught
				// below, leaves retCache null, which handleMessage turns into the network-error
				// text.
				if (!Function.IsEmptyString(responseString)){
					return (retCache=responseString);
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		return (retCache);
	}

	/**
	 * Appends the parameters, APP_KEY and the session id to host plus strUrl: /f with p=1 gives
	 * host + /f?p=1&appkey=K&author=S, and that full URL is also the cache key. RET_DATA_FROM_NET
	 * in the caller's Bundle is set false on a cache hit and true on a fresh reply, and that
	 * Bundle is later forwarded to the senders.
	 */
	public static String getUrl(String strUrl, String strParameter, boolean useCache, Bundle data) throws ClientProtocolException, IOException {
		String retCache = null; 
		
		if (Function.IsEmptyString(strUrl)) {
			return (retCache = "URL参数非法");
		}
		
		StringBuffer strUrlFinal = new StringBuffer(httpRequestHost);
				
		strUrlFinal.append(strUrl);
		if (!Function.IsEmptyString(strParameter)) {
			strUrlFinal.append("?");
			strUrlFinal.append(strParameter);
			strUrlFinal.append("&appkey=");
			strUrlFinal.append(APP_KEY);

			strUrlFinal.append("&author=");
			strUrlFinal.append(BaseApplication.sessionid);
		} else {

			strUrlFinal.append("?");
			strUrlFinal.append("appkey=");
			strUrlFinal.append(APP_KEY);

			strUrlFinal.append("&author=");
			strUrlFinal.append(BaseApplication.sessionid);
		}
			
		
		PrintLog.printLog("getUrl: " + httpRequestHost + strUrl);

		if (useCache) {
			retCache = manager.getCache(strUrlFinal.toString());
			Log.d("getCache: " + retCache);

			if (!Function.IsEmptyString(retCache)) {
				PrintLog.printLog("getCache: " + retCache);
				data.putBoolean("RET_DATA_FROM_NET", false);
				return retCache;
			}
		}

		HttpGet httpGet = new HttpGet(strUrlFinal.toString());
		Log.d(""+(httpRequestHost + strUrl));
		if (httpReq != null) {
			httpReq.abort();
		}
		httpReq = httpGet;
		
		PrintLog.out("uri:" + httpRequestHost + strUrl);
		PrintLog.out("" + httpGet.getMethod()); 

		String ret = httpClient.execute(httpGet, handler);
		if (!Function.IsEmptyString(ret)) {
			manager.putCache(strUrlFinal.toString(), ret);
			retCache = ret;
			data.putBoolean("RET_DATA_FROM_NET", true);
		} else {
			retCache = null;
		}
		
		return (retCache);
	}

	/** init app: 未带token */
	public static String getUrl_initApp(String strUrl, String strParameter, boolean useCache, Bundle data)
			throws ClientProtocolException, IOException 
	{
		// Requests strUrl exactly as given, with no host prefix, key or session id. handleMessage
		// calls it with caching off, so only the network branch runs there, though a non-empty
		// reply is still stored in the cache.
		String retCache = null; 
		
		if (Function.IsEmptyString(strUrl)) {
			return (retCache = "URL参数非法");
		}

		StringBuffer strUrlFinal = new StringBuffer(strUrl);

		PrintLog.printLog("getUrl: " + strUrlFinal.toString());

		if (useCache) {
			retCache = manager.getCache(strUrlFinal.toString());
			Log.d("getCache: " + retCache);

			if (!Function.IsEmptyString(retCache)) {
				PrintLog.printLog("getCache: " + retCache);
				data.putBoolean("RET_DATA_FROM_NET", false);
				return retCache;
			}
		}

		HttpGet httpGet = new HttpGet(strUrlFinal.toString());
		Log.d(""+strUrlFinal.toString());
		if (httpReq != null) {
			httpReq.abort();
		}
		httpReq = httpGet;

		String ret = httpClient.execute(httpGet, handler);
		PrintLog.printLog("ret: " + ret);

		if (!Function.IsEmptyString(ret)) {
			manager.putCache(strUrlFinal.toString(), ret);
			retCache = ret;
			data.putBoolean("RET_DATA_FROM_NET", true);
		}
		else
			retCache = null;
		
		return (retCache);
	}

}
