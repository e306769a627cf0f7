/*
 * List view that shows or hides the second child of the tapped row, so it fits rows built the way
 * KefuAdapter builds them.
 */
package com.quavizo.sdk.ui.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A tap on a row shows or hides the row's second child.
 */
public class ExpandableLayoutListView extends ListView {

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row must be a ViewGroup with at least two children; otherwise the cast
                // fails or getChildAt(1) returns null and the next line throws.
                View body = ((ViewGroup) view).getChildAt(1);
                body.setVisibility(body.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }
}
