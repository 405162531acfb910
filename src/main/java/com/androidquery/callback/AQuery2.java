package com.androidquery.callback;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

public class AQuery2 extends AQuery {

    public AQuery2(View root) {
        super(root);
    }

    public AQuery2(Context context) {
        super(context);
    }

    public AQuery2(Activity activity) {
        super(activity);
    }
}
