/*
 * Builds an animation interpolator from XML attributes, either as full path data or as one or two
 * control points of a curve from (0,0) to (1,1). The constructor turns those attributes into a
 * Path. initPath samples the path into parallel x and y arrays and checks that they form a
 * function of x. getInterpolation then answers each query with a binary search and linear
 * interpolation over those samples.
 */
package com.landarix.feiji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.animation.Interpolator;

import org.xmlpull.v1.XmlPullParser;

public final class PathBasedInterpolator implements Interpolator {
    private float[] xValues;
    private float[] yValues;

    public PathBasedInterpolator(Context context, AttributeSet attrs, XmlPullParser parser) {
        this(context.getResources(), context.getTheme(), attrs, parser);
    }

    private PathBasedInterpolator(Resources res, Resources.Theme theme, AttributeSet attrs, XmlPullParser parser) {
        // Attributes are read by name through the parser and by styleable index: 4 for path data,
        // 0 and 1 for the first control point, 2 and 3 for the second.
        TypedArray a = TypedArrayUtils.obtainAttributes(res, theme, attrs, InterpolatorStyleable.PATH_INTERPOLATOR);
        Path path;
        // Path data takes priority; the control-point attributes are only read when it is absent.
        if (TypedArrayUtils.hasAttribute(parser, StringDecoder.decode(""))) {
            String pathData = TypedArrayUtils.getNamedString(a, parser, StringDecoder.decode(""), 4);
            path = PathParser.createPathFromPathData(pathData);
            if (path == null) {
                throw new InflateException(StringDecoder.decode("") + pathData);
            }
            initPath(path);
        } else if (TypedArrayUtils.hasAttribute(parser, StringDecoder.decode(""))) {
            // Both coordinates of the first control point are required; if either is missing,
            // inflation fails.
            if (TypedArrayUtils.hasAttribute(parser, StringDecoder.decode(""))) {
                float x1 = TypedArrayUtils.getNamedFloat(a, parser, StringDecoder.decode(""), 0, 0.0f);
                float y1 = TypedArrayUtils.getNamedFloat(a, parser, StringDecoder.decode(""), 1, 0.0f);
                boolean hasX2 = TypedArrayUtils.hasAttribute(parser, StringDecoder.decode(""));
                // The second control point must be given whole or not at all. A lone x2 or y2 is
                // rejected rather than defaulted to 0.
                if (hasX2 != TypedArrayUtils.hasAttribute(parser, StringDecoder.decode(""))) {
                    throw new InflateException(StringDecoder.decode(""));
                }
                if (hasX2) {
                    float x2 = TypedArrayUtils.getNamedFloat(a, parser, StringDecoder.decode(""), 2, 0.0f);
                    float y2 = TypedArrayUtils.getNamedFloat(a, parser, StringDecoder.decode(""), 3, 0.0f);
                    path = new Path();
                    path.moveTo(0.0f, 0.0f);
                    path.cubicTo(x1, y1, x2, y2, 1.0f, 1.0f);
                } else {
                    path = new Path();
                    path.moveTo(0.0f, 0.0f);
                    path.quadTo(x1, y1, 1.0f, 1.0f);
                }
                initPath(path);
            } else {
                throw new InflateException(StringDecoder.decode(""));
            }
        } else {
            throw new InflateException(StringDecoder.decode(""));
        }
        a.recycle();
    }

    private void initPath(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();
        // One sample per 0.002 of path length plus one, capped at 3000. Example: a straight line
        // from (0,0) to (1,1) has length about 1.4142, giving 707 + 1 = 708 samples.
        int numPoints = Math.min(3000, ((int) (pathLength / 0.002f)) + 1);
        // A length large enough to saturate the int cast makes the +1 overflow to a negative
        // count, which this check rejects.
        if (numPoints <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode("") + pathLength);
        }
        this.xValues = new float[numPoints];
        this.yValues = new float[numPoints];
        float[] position = new float[2];
        for (int i = 0; i < numPoints; i++) {
            // Samples are spread evenly by arc length, so i = 0 lands on the start and i =
            // numPoints - 1 on the end.
            pathMeasure.getPosTan((i * pathLength) / (numPoints - 1), position, null);
            this.xValues[i] = position[0];
            this.yValues[i] = position[1];
        }
        // The path has to start at (0, 0) and end at (1, 1)
        if (Math.abs(this.xValues[0]) > 1e-05 || Math.abs(this.yValues[0]) > 1e-05 || Math.abs(this.xValues[numPoints - 1] - 1.0f) > 1e-05 || Math.abs(this.yValues[numPoints - 1] - 1.0f) > 1e-05) {
            // Endpoints may deviate by at most 1e-5 from (0,0) and (1,1).
            throw new IllegalArgumentException(StringDecoder.decode("") + this.xValues[0] + StringDecoder.decode("") + this.yValues[0] + StringDecoder.decode("") + this.xValues[numPoints - 1] + StringDecoder.decode("") + this.yValues[numPoints - 1]);
        }
        // x values must never decrease along the path
        float prevX = 0.0f;
        // i and index advance together, so each x is written back unchanged. prevX starts at 0, so
        // even a first x slightly below zero, though inside the endpoint tolerance, is rejected.
        int i = 0;
        int index = 0;
        while (i < numPoints) {
            float x = this.xValues[index++];
            if (x < prevX) {
                throw new IllegalArgumentException(StringDecoder.decode("") + x);
            }
            this.xValues[i] = x;
            i++;
            prevX = x;
        }
        // Only a single contour is accepted; a path with a second moveTo fails here.
        if (pathMeasure.nextContour()) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
    }

    @Override
    public final float getInterpolation(float input) {
        // Inputs outside 0..1 are clamped to the fixed endpoints without searching.
        if (input <= 0.0f) {
            return 0.0f;
        }
        if (input >= 1.0f) {
            return 1.0f;
        }
        // Binary search for the segment containing input
        int startIndex = 0;
        int endIndex = this.xValues.length - 1;
        // Narrows to two adjacent samples with xValues[start] <= input < xValues[end], in O(log n)
        // steps.
        while (endIndex - startIndex > 1) {
            int midIndex = (startIndex + endIndex) / 2;
            if (input < this.xValues[midIndex]) {
                endIndex = midIndex;
            } else {
                startIndex = midIndex;
            }
        }
        float xRange = this.xValues[endIndex] - this.xValues[startIndex];
        // Equal x values mark a vertical step; returning the lower sample's y avoids dividing by
        // zero.
        if (xRange == 0.0f) {
            return this.yValues[startIndex];
        }
        // Example: samples at x 0.4 and 0.5 with y 0.2 and 0.6, and input 0.45, give fraction 0.5
        // and result 0.4.
        float fraction = (input - this.xValues[startIndex]) / xRange;
        float startY = this.yValues[startIndex];
        return startY + (((this.yValues[endIndex] - startY) * fraction));
    }
}
