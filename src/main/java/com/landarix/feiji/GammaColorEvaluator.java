/*
 * Blends two packed ARGB colors for animators. It converts each RGB channel to linear light,
 * interpolates there, and converts back, so midpoints come out brighter than a plain channel
 * average.
 */
package com.landarix.feiji;

import android.animation.TypeEvaluator;

/**
 * Interpolates ARGB colors in linear space (gamma 2.2) and converts the result back.
 */
public final class GammaColorEvaluator implements TypeEvaluator {
    
    /**
     * The evaluator holds no state, so one shared instance serves every animation.
     */
    private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        
        final int startColor = (Integer) startValue;

        // Alpha is only scaled to 0..1 and stays linear; only red, green and blue are raised to
        // the power 2.2.
        final float startA = ((startColor >> 24) & 0xFF) / 255.0f;
        final float startR = (float) Math.pow(((startColor >> 16) & 0xFF) / 255.0f, 2.2);
        final float startG = (float) Math.pow(((startColor >> 8) & 0xFF) / 255.0f, 2.2);
        final float startB = (float) Math.pow((startColor & 0xFF) / 255.0f, 2.2);

        final int endColor = (Integer) endValue;

        final float endA = ((endColor >> 24) & 0xFF) / 255.0f;
        final float endR = (float) Math.pow(((endColor >> 16) & 0xFF) / 255.0f, 2.2);
        final float endG = (float) Math.pow(((endColor >> 8) & 0xFF) / 255.0f, 2.2);
        final float endB = (float) Math.pow((endColor & 0xFF) / 255.0f, 2.2);

        final float red = startR + (endR - startR) * fraction;
        final float green = startG + (endG - startG) * fraction;
        final float blue = startB + (endB - startB) * fraction;
        final float alpha = startA + (endA - startA) * fraction;

        // The exponent is 1/2.2, which undoes the earlier power. Example: black to white at
        // fraction 0.5 gives linear 0.5, and 0.5^0.4545 is about 0.7297, times 255 rounds to 186.
        // The result is 0xFFBABABA, not the naive 0xFF808080.
        final int redBits = Math.round(((float) Math.pow(red, 0.45454545454545453) * 255)) << 16;
        final int greenBits = Math.round(((float) Math.pow(green, 0.45454545454545453) * 255)) << 8;
        final int blueBits = Math.round(((float) Math.pow(blue, 0.45454545454545453) * 255));
        // 255 shifted left by 24 wraps to a negative int, but OR-ing the bits still yields the
        // correct packed color.
        final int alphaBits = Math.round(alpha * 255) << 24;

        return redBits | greenBits | blueBits | alphaBits;
    }
}
