/*
 * Static int flags that all start at 1; being public and non-final, any code can switch them at
 * runtime.
 */
package com.ss.sys.ces;

/**
 * On/off flags (non-zero = on) for the parts of the device info that are collected.
 */
public class ConfigSwitches {
    public static int buildPropsEnabled = 1;
    public static int imeiEnabled = 1;
    public static int imsiEnabled = 1;
    public static int androidIdEnabled = 1;
    public static int macEnabled = 1;
    public static int serialEnabled = 1;
    public static int storageEnabled = 1;
}
