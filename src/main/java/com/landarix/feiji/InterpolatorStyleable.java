/*
 * Holds the attribute id array used to read a path interpolator's control points and path from
 * styled attributes.
 */
package com.landarix.feiji;

final class InterpolatorStyleable {
    // controlX1, controlY1, controlX2, controlY2, pathData: the indices PathBasedInterpolator reads
    static final int[] PATH_INTERPOLATOR = {
            android.R.attr.controlX1, android.R.attr.controlY1,
            android.R.attr.controlX2, android.R.attr.controlY2,
            android.R.attr.pathData};
}
