/*
 * Gives access to the TTAdSdk manager behind a public flag: getAdManager throws a RuntimeException
 * until some caller sets initialized to true.
 */
package com.landarix.feiji;

import com.bd.sdk.opensdk.TTAdManager;
import com.bd.sdk.opensdk.TTAdSdk;

public final class AdManagerHolder {
    
    public static boolean initialized = false;

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException(StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        }

        return TTAdSdk.getAdManager();
    }

}
