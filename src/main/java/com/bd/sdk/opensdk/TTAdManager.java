/*
 * Manager returned by TTAdSdk.init; its only job is to create a TTAdNative ad loader for a
 * context.
 */
package com.bd.sdk.opensdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
