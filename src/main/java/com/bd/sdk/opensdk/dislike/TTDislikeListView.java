/*
 * Wraps whatever item click listener is set, so each click first checks the clicked item. A
 * FilterWord without second options is reported through EventReporter when ad meta is set, and
 * then the caller's listener runs.
 */
package com.bd.sdk.opensdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bd.sdk.opensdk.FilterWord;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.d.SessionConfig;

import java.util.Collections;

/** A list of dislike reasons: a click on a reason without second-level options reports the dislike of its ad. */
public class TTDislikeListView extends ListView {
    private SessionConfig materialMeta;

    public TTDislikeListView(Context context) {
        super(context);
    }

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialMeta(SessionConfig materialMeta) {
        this.materialMeta = materialMeta;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Reporting happens only once setOnItemClickListener has been called, even with null,
        // because the wrapper is what reports.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Words with second options are not reported here. Null meta skips reporting, but
                // the click still reaches the listener.
                if (materialMeta != null && item instanceof FilterWord && !((FilterWord) item).hasSecondOptions()) {
                    EventReporter.reportDislike(materialMeta, Collections.singletonList((FilterWord) item));
                }
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }
}
