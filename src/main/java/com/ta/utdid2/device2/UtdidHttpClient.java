/*
 * Asks a server for a utdid with an HTTP POST run on a RequestThread, either blocking the caller
 * for a bounded time (requestSync) or reporting through a UtdidCallback (requestAsync). Both paths
 * build the URL from appKey, algorithmVersion, token and the local utdid, keep the last line of
 * the response body, and pass it to parseResponse, which falls back to the local utdid when the
 * body is not recognised. The sync path waits on the instance's lock, which the thread notifies
 * when it runs without a callback. The async path reports status codes 1000 (started), 1002
 * (failure) and 1001 (result), then stores the result through UtdidCache.
 */
package com.ta.utdid2.device2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landarix.feiji.StringDecoder;
import com.ta.utdid2.common.util.Config;
import com.ta.utdid2.common.util.NetworkUtils;
import com.ut.device.UtdidCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * utdid通过服务器获取值的客户端
 */
public class UtdidHttpClient {

	/**
	 * 日志tag标志
	 */
	private static final String TAG = "";

	/**
	 * getInstance keeps the context passed on its first call; contexts passed later are ignored.
	 */
	private Context mContext = null;
	private static UtdidHttpClient instance = null;

	public UtdidHttpClient(final Context context) {
		mContext = context;
	}

	public static synchronized UtdidHttpClient getInstance(final Context context) {
		if (null == instance)
			instance = new UtdidHttpClient(context);
		return instance;
	}

	/**
	 * Monitor shared between requestSync, which waits on it, and RequestThread.run, which notifies
	 * it; notifyAll wakes every sync caller waiting on this instance.
	 */
	private Object lock = new Object();

	/**
	 * Returns localUtdid unless the JSON matches one of two shapes. Nested: an object under one
	 * key holding both a code and a value field, where a code matching either accepted value
	 * returns the nested value. Flat: code and utdid at top level, where a matching code plus a
	 * utdid equal to either marker value yields "". Parse errors are logged and the fallback is
	 * kept.
	 */
	private static String parseResponse(final String result, final String localUtdid) {
		String utdid = localUtdid;
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject contentRoot = new JSONObject(result);
				if (contentRoot.has(StringDecoder.decode(""))) {
					JSONObject resultJSON = contentRoot.getJSONObject(StringDecoder.decode(""));
					if (resultJSON.has(StringDecoder.decode("")) && resultJSON.has(StringDecoder.decode(""))) {
						String resultCode = resultJSON.getString(StringDecoder.decode(""));
						if (resultCode.equalsIgnoreCase(StringDecoder.decode("")) || resultCode.equalsIgnoreCase(StringDecoder.decode("")))
							return resultJSON.getString(StringDecoder.decode(""));
						else
							return localUtdid;
					}
				} else if (contentRoot.has(StringDecoder.decode("")) && contentRoot.has(StringDecoder.decode(""))) {
					String resultCode = contentRoot.getString(StringDecoder.decode(""));
					String networkUtdid = contentRoot.getString(StringDecoder.decode(""));
					if (resultCode.equalsIgnoreCase(StringDecoder.decode("")))
						if (networkUtdid.equalsIgnoreCase(StringDecoder.decode("")) || networkUtdid.equalsIgnoreCase(StringDecoder.decode(""))) {
							utdid = "";
							if (Config.debug)
								Log.d(TAG, new StringBuilder(StringDecoder.decode(""))
										.append(networkUtdid)
										.toString());
						}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		return utdid;
	}
	
	private static String buildRequestUrl(final String appKey, final String algorithmVersion, String token, String localUtdid) {
		StringBuilder url = new StringBuilder();
		try {
			// Only token and localUtdid are URL-encoded; appKey and algorithmVersion are appended
			// as given. If the charset is unsupported, the raw values are used.
			token = URLEncoder.encode(token, StringDecoder.decode(""));
			localUtdid = URLEncoder.encode(localUtdid, StringDecoder.decode(""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.append(StringDecoder.decode("")).append(appKey).append(StringDecoder.decode(""))
				.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(algorithmVersion).append(StringDecoder.decode(""))
				.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(token).append(StringDecoder.decode(""))
				.append(localUtdid).toString();
	}

	/**
	 * 同步
	 */
	public String requestSync(final String appKey, final String algorithmVersion, final String token, final String localUtdid) {
		String utdid = localUtdid;
		//构成链接
		String url = buildRequestUrl(appKey, algorithmVersion, token, utdid);
		// The timeout is 3000 ms on a slow network and 1000 ms otherwise; it limits how long the
		// caller waits below, not the HTTP client's own connection.
		int connectTimeOut = NetworkUtils.isSlowNetwork(mContext) ? 3000 : 1000;

		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(url).append(StringDecoder.decode("")).append(connectTimeOut).toString());

		HttpPost post = new HttpPost(url);

		// Built without a callback, so the thread signals lock when it finishes instead of
		// reporting codes.
		RequestThread thread = new RequestThread(post);
		thread.start();

		try {
			synchronized (lock) {
				// Returns on notify or when the timeout expires; e.g. with a 1000 ms limit and a
				// reply after 1500 ms, result is still "" and parseResponse returns localUtdid.
				lock.wait(connectTimeOut);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		String result = thread.getResult();
		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(result).toString());

		utdid = parseResponse(result, localUtdid);

		return utdid;
	}

	/**
	 * 异步
	 */
	public void requestAsync(final String appKey, final String algorithmVersion, final String token, final String localUtdid, final UtdidCallback callback) {
		// No timeout applies here; the outcome arrives only through the callback.
		String url = buildRequestUrl(appKey, algorithmVersion, token, localUtdid);

		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(url).append(StringDecoder.decode("")).append(url.length()).toString());

		HttpPost post = new HttpPost(url);

		RequestThread thread = new RequestThread(post, callback, localUtdid, appKey, algorithmVersion);
		thread.start();
	}

	/**
	 * Inner class so it can use the enclosing instance's lock and mContext; a fresh
	 * DefaultHttpClient is created and shut down per request.
	 */
	class RequestThread extends Thread {

		HttpPost request = null;
		UtdidCallback callback = null;
		/**
		 * Starts as "", so a failed or unfinished request makes parseResponse fall back to the
		 * local utdid.
		 */
		String result = "";

		String appKey;
		String algorithmVersion = "";
		String utdidLocal;
		
		public RequestThread(HttpPost post) {
			request = post;
		}

		public RequestThread(HttpPost post, UtdidCallback callback, String utdidLocal, String appKey, String algorithmVersion) {
			request = post;
			this.callback = callback;
			this.utdidLocal = utdidLocal;
			this.appKey = appKey;
			this.algorithmVersion = algorithmVersion;
		}

		public String getResult() {
			return result;
		}

		@Override
		public void run() {

			// Reported before any network work, so an async caller first sees 1000 with its local
			// utdid.
			if (null != callback)
				callback.onResult(1000, utdidLocal);

			HttpResponse response = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// A failure reports 1002 but does not stop the method; response stays null and the
				// later steps skip reading.
				response = httpClient.execute(request);
			} catch (Exception e) {
				if (null != callback)
					callback.onResult(1002, utdidLocal);
				Log.e(TAG, e.toString());
			}

			BufferedReader reader = null;

			try {
				if (null != response)
					reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), Charset
							.forName(StringDecoder.decode(""))));
				else
					Log.e(TAG, StringDecoder.decode(""));
			} catch (Exception e) {
				if (null != callback)
					callback.onResult(1002, utdidLocal);
				Log.e(TAG, e.toString());
			}

			try {
				if (null != reader) {
					// 保留最后一行作为结果
					String line;
					// Each line overwrites result, so for a multi-line body only the last line is
					// parsed.
					while (null != (line = reader.readLine())) {
						if (Config.debug)
							Log.d(TAG, line);
						result = line;
					}
				} else
					Log.e(TAG, StringDecoder.decode(""));
			} catch (Exception e) {
				if (null != callback)
					callback.onResult(1002, utdidLocal);
				Log.e(TAG, e.toString());
			}

			if (null != reader)
				try {
					reader.close();
					if (Config.debug)
						Log.d(TAG, StringDecoder.decode(""));
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			// Releases the connections held by this per-request client.
			httpClient.getConnectionManager().shutdown();

			// No callback means a sync caller is waiting, so it is woken; otherwise the parsed
			// utdid is sent with 1001 and persisted. After a failure the callback has already had
			// 1002 and still receives 1001 here with the local value.
			if (null == callback)
				synchronized (lock) {
					lock.notifyAll();
				}
			else {
				String utdid = parseResponse(result, utdidLocal);
				callback.onResult(1001, utdid);

				UtdidCache.storeValue(mContext, appKey, utdid, algorithmVersion);
			}
		}
	}
}
