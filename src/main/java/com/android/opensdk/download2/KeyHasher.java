/*
 * Derives an integer task id from two strings. An empty input or an empty MD5 result gives 0;
 * otherwise both are formatted into one string, MD5-hashed, and the digest string's hashCode is
 * returned.
 */
package com.android.opensdk.download2;

import android.text.TextUtils;

import com.android.opensdk.download.service.TaskIdGenerator;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

public class KeyHasher implements TaskIdGenerator {
    @Override
    public int generateId(String input1, String input2) {
        if (TextUtils.isEmpty(input1)) return 0;
        if (TextUtils.isEmpty(input2)) return 0;
        String hash = DownloadUtils.computeMd5(String.format(StringDecoder.decode(""), input1, input2));
        if (TextUtils.isEmpty(hash)) return 0;
        return hash.hashCode();
    }
}
