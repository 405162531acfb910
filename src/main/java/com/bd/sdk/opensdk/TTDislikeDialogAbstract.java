/*
 * Subclasses supply the layout, its params and the ids of their dislike list views. onCreate
 * inflates and sets the layout, and setMaterialMeta walks those ids to pass the ad on.
 */
package com.bd.sdk.opensdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.dislike.TTDislikeListView;

/** Base of a dislike dialog: sets its layout and hands the ad to its dislike list views. */
public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context, int theme) {
        super(context, theme);
    }

    public abstract int getLayoutId();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    public abstract int[] getTTDislikeListViewIds();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's own layout attributes are dropped unless
        // getLayoutParams supplies params.
        View root = getLayoutInflater().inflate(getLayoutId(), null);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            setContentView(root, lp);
        } else {
            setContentView(root);
        }
    }

    /**
     * Call after onCreate has set the content view; before that, the ids resolve to no views and
     * nothing is passed on.
     */
    public void setMaterialMeta(SessionConfig materialMeta) {
        int[] ids = getTTDislikeListViewIds();
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            View view = findViewById(id);
            // Ids that resolve to nothing, or to another view type, are skipped.
            if (view instanceof TTDislikeListView) {
                ((TTDislikeListView) view).setMaterialMeta(materialMeta);
            }
        }
    }
}
