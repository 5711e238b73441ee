/*
 * SwipeRefreshLayout that adds no behaviour of its own and has only the constructor used when
 * inflating from XML.
 */
package com.vellenia.SHMask.zrecyclerview.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout of the ranking list.
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {
    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
