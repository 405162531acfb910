/*
 * Mutable holder of two float coordinates, with public fields and no range checks.
 */
package com.bd.sdk.opensdk.util;

/**
 * A device location: latitude and longitude.
 */
public class CellInfo {
    public float latitude;
    public float longitude;

    public CellInfo(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
