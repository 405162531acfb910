package com.landarix.feiji;

import android.animation.TypeEvaluator;

/**
 * Interpolates ARGB colors in linear space (gamma 2.2) and converts the result back.
 */
public final class GammaColorEvaluator implements TypeEvaluator {
    
    private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object evaluate(final float pFraction, final Object pStartValue, final Object pEndValue) {
        
        final int a = (Integer) pStartValue;

        final float startA = ((a >> 24) & 0xFF) / 255.0f;
        final float startR = (float) Math.pow(((a >> 16) & 0xFF) / 255.0f, 2.2);
        final float startG = (float) Math.pow(((a >> 8) & 0xFF) / 255.0f, 2.2);
        final float startB = (float) Math.pow((a & 0xFF) / 255.0f, 2.2);

        final int b = (Integer) pEndValue;

        final float endA = ((b >> 24) & 0xFF) / 255.0f;
        final float endR = (float) Math.pow(((b >> 16) & 0xFF) / 255.0f, 2.2);
        final float endG = (float) Math.pow(((b >> 8) & 0xFF) / 255.0f, 2.2);
        final float endB = (float) Math.pow((b & 0xFF) / 255.0f, 2.2);

        final float a2 = startR + (endR - startR) * pFraction;
        final float r2 = startG + (endG - startG) * pFraction;
        final float g2 = startB + (endB - startB) * pFraction;
        final float b2 = startA + (endA - startA) * pFraction;

        final int ai = Math.round(((float) Math.pow(a2, 0.45454545454545453) * 255)) << 16;
        final int ri = Math.round(((float) Math.pow(r2, 0.45454545454545453) * 255)) << 8;
        final int gi = Math.round(((float) Math.pow(g2, 0.45454545454545453) * 255));
        final int bi = Math.round(b2 * 255) << 24;

        return ai | ri | gi | bi;
    }
}
