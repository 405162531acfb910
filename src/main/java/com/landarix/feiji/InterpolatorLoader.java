package com.landarix.feiji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class InterpolatorLoader {
    public static Interpolator loadInterpolator(Context context, int id) {
        Interpolator interpolator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AnimationUtils.loadInterpolator(context, id);
        }
        XmlResourceParser xmlResourceParser = null;
        if (id == android.R.interpolator.fast_out_linear_in) {
            return new FastOutLinearInInterpolator();
        }
        if (id == android.R.interpolator.fast_out_slow_in) {
            return new FastOutSlowInInterpolator();
        }
        if (id == android.R.interpolator.linear_out_slow_in) {
            return new LinearOutSlowInInterpolator();
        }
        try {
            xmlResourceParser = context.getResources().getAnimation(id);
            context.getResources();
            context.getTheme();
            int depth = xmlResourceParser.getDepth();
            while (true) {
                int next = xmlResourceParser.next();
                if (next == XmlPullParser.END_TAG && xmlResourceParser.getDepth() <= depth) {
                    break;
                } else if (next == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (next == XmlPullParser.START_TAG) {
                    AttributeSet attrs = Xml.asAttributeSet(xmlResourceParser);
                    String name = xmlResourceParser.getName();
                    if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new LinearInterpolator();
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new AccelerateInterpolator(context, attrs);
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new DecelerateInterpolator(context, attrs);
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new AccelerateDecelerateInterpolator();
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new CycleInterpolator(context, attrs);
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new AnticipateInterpolator(context, attrs);
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new OvershootInterpolator(context, attrs);
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new AnticipateOvershootInterpolator(context, attrs);
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new BounceInterpolator();
                    } else if (name.equals(StringDecoder.decode(""))) {
                        interpolator = new PathBasedInterpolator(context, attrs, xmlResourceParser);
                    } else {
                        throw new RuntimeException(StringDecoder.decode("") + xmlResourceParser.getName());
                    }
                }
            }
            return interpolator;
        } catch (XmlPullParserException e) {
            Resources.NotFoundException notFoundException = new Resources.NotFoundException(StringDecoder.decode("") + Integer.toHexString(id));
            notFoundException.initCause(e);
            throw notFoundException;
        } catch (IOException e) {
            Resources.NotFoundException notFoundException = new Resources.NotFoundException(StringDecoder.decode("") + Integer.toHexString(id));
            notFoundException.initCause(e);
            throw notFoundException;
        } finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }
    }
}
