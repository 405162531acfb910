/*
 * Keeps a utdid value and the time it was stored for each appKey/algorithmVersion pair, in two
 * process-wide concurrent maps backed by a private SharedPreferences file so the data survives
 * restarts. Every public method derives the same key through makeKey, checks memory first, and on
 * a miss reads the preferences file and keeps what it finds in memory. storeValue writes the value
 * and one shared millisecond timestamp to both layers, so later reads of value and time agree.
 */
package com.ta.utdid2.device2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.landarix.feiji.StringDecoder;
import com.ta.utdid2.common.util.Config;
import com.ta.utdid2.common.util.EditorCompat;
import com.ta.utdid2.common.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * utdid本地或内存缓存
 */
public class UtdidCache {

	/**
	 * 日志tag标志
	 */
	private static final String TAG = "com.ta.utdid2.a.c";

	/**
	 * Keyed by makeKey output and shared by every caller in the process; ConcurrentHashMap rejects
	 * null values, so a null value passed to storeValue throws here.
	 */
	private static Map<String, String> cache = new ConcurrentHashMap<String, String>();

	private static Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();

	public static long getTimestamp(final Context context, final String appKey, final String algorithmVersion) {
		if (null == context) {
			Log.e(TAG,StringDecoder.decode(""));
			return 0L;
		}

		String cacheKey = makeKey(appKey, algorithmVersion);

		// 0 means "no known time"; because a cached 0 also fails the check below, a pair with no
		// stored time is re-read from preferences on every call until storeValue records one.
		Long timestamp = timestamps.containsKey(cacheKey) ? timestamps.get(cacheKey) : 0L;
		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(timestamp).toString());
		if (timestamp == 0L) {
			SharedPreferences settings = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
			timestamp = settings.getLong(StringDecoder.decode("")+cacheKey, 0L);
			// The preference result is cached even when it is the default 0.
			timestamps.put(cacheKey, timestamp);
		}

		return timestamp.longValue();
	}

	public static String getValue(final Context context, final String appKey, final String algorithmVersion) {
		if (null == context) {
			Log.e(TAG,StringDecoder.decode(""));
			return "";
		}

		String cacheKey = makeKey(appKey, algorithmVersion);

		String result = cache.get(cacheKey);
		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(result).toString());
		// An empty in-memory entry is treated like a miss, so a stored empty string is also looked
		// up again in the preferences file.
		if (StringUtils.isEmpty(result)) {
			SharedPreferences settings = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
			result = settings.getString(StringDecoder.decode("")+cacheKey, "");
			// getString defaults to "", so this path puts an empty string rather than null into
			// the map.
			cache.put(cacheKey, result);
		}
		return result;
	}

	/**
	 * 将值存储在内存以及本地文件
	 * @param context 上下文
	 * @param appKey AppKey
	 * @param value 要存储的值
	 * @param algorithmVersion 算法版本号
	 */
	public static void storeValue(final Context context, final String appKey, final String value, final String algorithmVersion) {
		if (null == context) {
			Log.e(TAG,StringDecoder.decode(""));
			return;
		}

		String cacheKey = makeKey(appKey, algorithmVersion);

		// One timestamp is taken and used for both the memory map and the file, keeping the two in
		// step.
		long timestamp = System.currentTimeMillis();
		cache.put(cacheKey, value);
		timestamps.put(cacheKey, timestamp);

		SharedPreferences settings = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
		// On GINGERBREAD and later the writes go through EditorCompat.apply; older releases use
		// commit, which writes synchronously and blocks the caller.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			EditorCompat.apply(settings.edit().putString(StringDecoder.decode("")+cacheKey, value));
			EditorCompat.apply(settings.edit().putLong(StringDecoder.decode("")+cacheKey, timestamp));
		} else {
			settings.edit().putString(StringDecoder.decode("")+cacheKey, value).commit();
			settings.edit().putLong(StringDecoder.decode("")+cacheKey, timestamp).commit();
		}
	}

	/**
	 * 将<appKey, algorithmVersion>进行Base64编码变成key
	 */
	private static String makeKey(final String appKey, final String algorithmVersion) {
		// Plain concatenation has no separator, so ("ab","c") and ("a","bc") both give "abc" and
		// share one cache slot; a null appKey throws NullPointerException.
		String combinedStr = appKey.concat(algorithmVersion);
		String key = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Flag 2 is Base64.NO_WRAP, so the key carries no line breaks; getBytes uses the
			// platform default charset.
			key = Base64.encodeToString(combinedStr.getBytes(), 2);
		}else{
			key = Base64.encodeToString(combinedStr.getBytes(), 2);
		}
		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(key).toString());
		return key;
	}
}
