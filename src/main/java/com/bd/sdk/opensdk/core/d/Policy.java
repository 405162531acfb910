/*
 * Holds three integers of an ad's policy; flag starts at 1, delay and count at 0, and
 * SessionConfig.toJson writes all three.
 */
package com.bd.sdk.opensdk.core.d;

public class Policy {
    private int flag = 1;
    private int delay;
    private int count;

    public void setFlag(int flag) { this.flag = flag; }

    public void setDelay(int delay) { this.delay = delay; }

    public void setCount(int count) { this.count = count; }

    public int getFlag() { return flag; }

    public int getDelay() { return delay; }

    public int getCount() { return count; }
}
