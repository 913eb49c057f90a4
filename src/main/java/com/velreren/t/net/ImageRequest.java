package com.velreren.t.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.t.debug.Log;

/**
 * Builds image request bundles and hands them to HttpService through startService. Every overload
 * sends a GET (HTTP_TYPE 2) with iMsgId 0.
 */
public class ImageRequest {
	/**
	 * 获取服务器数据句柄
	 * @param ctx 调用activity
	 * @param iMsgId 命令(仅用于日志输出)
	 * @param data 数据
	 * @param receiver 接收服务器返回数据者(null 为默认取 当前ctx的类名)
	 * @param iReqType 请求类型(图片请求固定按GET方式发送)
	 * @return 获取服务器数据句柄
	 * */
	public static long sendHttpReq2Svr(Context ctx, int iMsgId, Bundle data, String[] receiver, int iReqType)
	{
		// 0 means nothing was sent. A successful call returns the send time in milliseconds, so
		// two calls in the same millisecond share an id.
		if(ctx==null)
		{
			return 0;
		}
		if(data==null)
		{
			data = new Bundle();
		}
		
		data.putInt("HTTP", 3000);
		data.putInt("HTTP_TYPE", 2);
		/**信息标记*/
		long dwReqId = System.currentTimeMillis();
		data.putLong("HTTP_SEQUENCEID", dwReqId);// 获取时间的毫秒数为标记
		data.putInt("CONTEXT_HASHCODE", ctx.hashCode());
		
		Log.d("hash="+ctx.hashCode());
		/** 把HTTP_SENDER加入进去 */
		if (receiver != null) {
			// Worker threads look these names up in BaseApplication.handlerMap. The default
			// reaches the caller only if its handler is registered under its class name.
			data.putStringArray("HTTP_SENDER", receiver);
		} else {
			String strName = ctx.getClass().getName();

			if (null == strName) {
				return 0;
			}

			String[] strSender = new String[1];
			strSender[0] = strName;
			data.putStringArray("HTTP_SENDER", strSender);
		}
		Intent intent = new Intent(ctx, HttpService.class);// 启动HttpService
		intent.putExtras(data);
		ComponentName name = ctx.startService(intent);
		
		// A null component means no matching service was found, so 0 is returned and nothing is
		// logged.
		if (null == name) {
			return 0;
		} else {
			System.err.println("SendCmd2Svr:  [reqId] " + dwReqId + "  [data]" + data.toString() + "[CMD]" + iMsgId);
		}
		
	 return dwReqId;
	}
	/**
	 * 获取图片
	 * @param ctx 调用activity
	 * @param strUrl 获取地址
	 * @param iResId 出错提示图片id
	 * @return 获取图片
	 * */
	public static long sendImageCmd2Svr(Context ctx,String strUrl,int iResId)
	{
		
		// Blank URLs are rejected here. The bList overloads below skip this check and rely on
		// sendHttpReq2Svr for the null context.
		if(ctx==null || strUrl==null || strUrl.trim().length()==0)
		{
			return 0;
		}
		
		Bundle data = new Bundle();
		data.putString("HTTP_URL", strUrl);
		data.putInt("HTTP_IMAGE_RESID", iResId);
		return sendHttpReq2Svr(ctx, 0, data, null, 2);
	}
	/**
	 * 获取图片
	 * @param ctx 调用activity
	 * @param strUrl 获取地址
	 * @param iResId 出错提示图片id
	 * @param bIsBuffer 是否需要缓存
	 * @return 获取图片
	 * */
	public static long sendImageCmd2Svr(Context ctx,String strUrl,int iResId,boolean bIsBuffer)
	{
		
		if(ctx==null || strUrl==null || strUrl.trim().length()==0)
		{
			return 0;
		}
		
		Bundle data = new Bundle();
		data.putString("HTTP_URL", strUrl);
		data.putInt("HTTP_IMAGE_RESID", iResId);
		// The flag is inverted. A missing IMG_NOT_CACHE reads as false in ImageThread, so
		// overloads that omit it use the cache.
		data.putBoolean("IMG_NOT_CACHE", !bIsBuffer);
		return sendHttpReq2Svr(ctx, 0, data, null, 2);
	}	
	
	/**
	 * 获取图片
	 * @param ctx 调用activity
	 * @param strUrl 获取地址
	 * @param iResId 出错提示图片id
	 * @param bList 是否是列表(true)
	 * @param iRowId 列表行号
	 * @return 获取图片
	 * */
	public static long sendImageCmd2Svr(Context ctx,String strUrl,int iResId,
			boolean bList,int iRowId
			) {
		Bundle data = new Bundle();
		data.putString("HTTP_URL", strUrl);
		data.putBoolean("HTTP_IMAGE_ISLIST", bList);
		data.putInt("HTTP_IMAGEVIEW_ROWID", iRowId);
		data.putInt("HTTP_IMAGE_RESID", iResId);
		return sendHttpReq2Svr(ctx, 0, data, null, 2);
	}
	/**
	 * 获取图片
	 * @param ctx 调用activity
	 * @param strUrl 获取地址
	 * @param iResId 出错提示图片id
	 * @param bList 是否是列表(false)
	 * @param strObjId 获取标记(与服务器端返回时的顺序ID 相同)
	 * @return 获取图片
	 * */
	public static long sendImageCmd2Svr(Context ctx,String strUrl,int iResId,
			boolean bList, String strObjId) {
		Bundle data = new Bundle();
		data.putString("HTTP_URL", strUrl);
		data.putBoolean("HTTP_IMAGE_ISLIST", bList);
		data.putString("HTTP_IMAGEVIEW_DATAID", strObjId);
		data.putInt("HTTP_IMAGE_RESID", iResId);
		return sendHttpReq2Svr(ctx, 0, data, null, 2);
	}
	
	/**
	 * 获取图片带是否缓存参数
	 * @param ctx 调用activity
	 * @param strUrl 获取地址
	 * @param iResId 出错提示图片id
	 * @param bList 是否是列表(false)
	 * @param strObjId 获取标记(与服务器端返回时的顺序ID 相同)
	 * @param bIsBuffer 是否需要缓存
	 * @return 获取图片
	 * */
	public static long sendImageCmd2Svr(Context ctx,String strUrl,int iResId,
			boolean bList, String strObjId,boolean bIsBuffer) {
		Bundle data = new Bundle();
		data.putString("HTTP_URL", strUrl);
		data.putBoolean("HTTP_IMAGE_ISLIST", bList);
		data.putString("HTTP_IMAGEVIEW_DATAID", strObjId);
		data.putInt("HTTP_IMAGE_RESID", iResId);
		data.putBoolean("IMG_NOT_CACHE", !bIsBuffer);
		return sendHttpReq2Svr(ctx, 0, data, null, 2);
	}
}
