/*
 * Hands out a utdid: a cached value is returned while it is non-empty and its stored time is
 * within one day, otherwise the server is asked when the network is connected. getUtdid blocks
 * through loadFromServer; getUtdidAsync answers through the callback with 1001 for a usable cached
 * value, 1002 for bad arguments and 1003 when offline, or hands the callback to UtdidHttpClient.
 * The single instance keeps the first context it is given.
 */
package com.ta.utdid2.device2;

import android.content.Context;
import android.util.Log;

import com.landarix.feiji.StringDecoder;
import com.ta.utdid2.common.util.NetworkUtils;
import com.ta.utdid2.common.util.StringUtils;
import com.ta.utdid2.common.util.TimeUtils;
import com.ut.device.UtdidCallback;

/**
 * utdid提供类
 */
public class UtdidProvider {

	/**
	 * 日志tag标志
	 */
	private static final String TAG = "com.ta.utdid2.a.a";

	private Context mContext = null;
	private static UtdidProvider instance = null;

	private UtdidProvider(final Context context) {
		mContext = context;
	}

	/**
	 * 单例模式获取对象实例
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static synchronized UtdidProvider getInstance(final Context context) {
		if (null == instance)
			instance = new UtdidProvider(context);
		return instance;
	}

	// 从服务器请求并存储值
	private synchronized String loadFromServer(final String appKey, final String algorithmVersion, final String token) {
		if (null == mContext) {
			Log.e(TAG,StringDecoder.decode(""));
			return "";
		}

		String utdid = "";
		if (NetworkUtils.isNetworkConnected(mContext))
			utdid = UtdidHttpClient.getInstance(mContext).requestSync(appKey, algorithmVersion, token, UtdidCache.getValue(mContext, appKey, algorithmVersion));
		
		UtdidCache.storeValue(mContext, appKey, utdid, algorithmVersion);
		return utdid;
	}

	/**
	 * 同步获取utdid，缓存为空或过期时从服务器请求
	 */
	public String getUtdid(final String appKey, final String algorithmVersion, final String token) {
		if (null == mContext || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(algorithmVersion)) {
			// Logs whether appKey and algorithmVersion are present as booleans, not their values.
			Log.e(TAG, new StringBuilder().append(StringDecoder.decode("")).append(mContext).append(StringDecoder.decode(""))
					.append(!StringUtils.isEmpty(appKey)).append(StringDecoder.decode("")).append(!StringUtils.isEmpty(algorithmVersion)).toString());
			return "";
		}

		String utdid = UtdidCache.getValue(mContext, appKey, algorithmVersion);
		// Refreshes when the cache is empty or its stored time is not within one day by
		// TimeUtils.isWithinDays; when offline the stale or empty cached value is returned as is.
		if (StringUtils.isEmpty(utdid) || !TimeUtils.isWithinDays(UtdidCache.getTimestamp(mContext, appKey, algorithmVersion),
				1))
			if (NetworkUtils.isNetworkConnected(mContext))
				utdid = loadFromServer(appKey, algorithmVersion, token);

		return utdid;
	}

	/**
	 * 异步获取utdid，结果和状态码通过callback返回
	 */
	public void getUtdidAsync(final String appKey, final String algorithmVersion, final String token, final UtdidCallback callback) {
		if (null == callback) {
			Log.e(TAG, StringDecoder.decode(""));
			return;
		}
		
		if (null == mContext || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(algorithmVersion)) {
			Log.e(TAG, new StringBuilder().append(StringDecoder.decode("")).append(mContext).append(StringDecoder.decode("")).append(callback)
					.append(StringDecoder.decode("")).append(!StringUtils.isEmpty(appKey)).append(StringDecoder.decode(""))
					.append(!StringUtils.isEmpty(algorithmVersion)).toString());
			// Bad arguments are reported as 1002 with an empty utdid.
			callback.onResult(1002, "");
			return;
		}
		
		String utdid = UtdidCache.getValue(mContext, appKey, algorithmVersion);
		if (StringUtils.isEmpty(utdid) || !TimeUtils.isWithinDays(UtdidCache.getTimestamp(mContext, appKey, algorithmVersion),
				1)) {
			if (NetworkUtils.isNetworkConnected(mContext))
				UtdidHttpClient.getInstance(mContext).requestAsync(appKey, algorithmVersion, token, utdid, callback);
			else
				callback.onResult(1003, utdid);
		} else {
			// Cached value is non-empty and fresh, so no request is made.
			callback.onResult(1001, utdid);
		}
	}
}
