package com.landarix.feiji;

import android.graphics.drawable.Animatable;

public interface Animated extends Animatable {
}
