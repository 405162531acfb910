/*
 * Holds the version string as one constant shared by all callers.
 */
package com.bd.sdk.opensdk.core;

/**
 * The SDK's version, sent with its requests: the version that DownloadHelper gives the download library.
 */
public class SdkInfo {
    public static final String VERSION = "1995";
}
