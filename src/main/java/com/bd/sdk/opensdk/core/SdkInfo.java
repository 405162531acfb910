package com.bd.sdk.opensdk.core;

import com.landarix.feiji.StringDecoder;

/**
 * The SDK's version, sent with its requests.
 */
public class SdkInfo {
    public static final String VERSION = StringDecoder.decode("");
}
