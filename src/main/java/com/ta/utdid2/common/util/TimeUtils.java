/*
 * Checks whether a start time lies fewer than n whole days before now.
 */
package com.ta.utdid2.common.util;

import android.util.Log;

import com.landarix.feiji.StringDecoder;

public class TimeUtils {
	
	public static final String TAG = "com.ta.utdid2.b.a.j";

	/**
	 * 测试时间是否在n天以内
	 */
	public static boolean isWithinDays(long startTimeInMillis, int days) {
		// Division truncates: 47 hours elapsed counts as 1 day, so days=2 passes. A start less
		// than a day in the future also counts as 0 days.
		boolean b = (((System.currentTimeMillis()-startTimeInMillis)/(24*3600*1000)) < days);
		if (Config.debug)
			Log.d(TAG, new StringBuilder(StringDecoder.decode("")).append(b).append(StringDecoder.decode("")).append(startTimeInMillis).append(StringDecoder.decode("")).append(System.currentTimeMillis()).toString());
		return b;
	}
	
}
