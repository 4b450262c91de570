package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a page shown inside a pager (LocalPage); inflated from the page's layout.
 */
public class InnerListView extends ListView {

    public InnerListView(Context context) {
        super(context);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
