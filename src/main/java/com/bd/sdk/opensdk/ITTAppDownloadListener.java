package com.bd.sdk.opensdk;

import android.os.IInterface;

/**
 * A {@link TTAppDownloadListener} registered from another process.
 */
public interface ITTAppDownloadListener extends IInterface {
}
