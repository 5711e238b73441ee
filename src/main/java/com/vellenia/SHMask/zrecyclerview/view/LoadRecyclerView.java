/*
 * A RecyclerView that attaches its own RecyclerViewScrollListener during construction and forwards
 * loading state and the load callback to it. Every constructor chains to the three-argument one,
 * so init runs once whichever is used.
 */
package com.vellenia.SHMask.zrecyclerview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.vellenia.SHMask.zrecyclerview.recyclerview.RecyclerViewScrollListener;

public class LoadRecyclerView extends RecyclerView {
    private RecyclerViewScrollListener rvScrollListener;

    public LoadRecyclerView(Context context) {
        this(context, null);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Method: 初始化
     */
    private void init() {
        rvScrollListener = new RecyclerViewScrollListener();
        addOnScrollListener(rvScrollListener);
    }

    /**
     * Passes the flag straight to the scroll listener that init created.
     */
    public void setLoading(boolean b) {
        rvScrollListener.setLoadingMore(b);
    }

    /**
     * init always sets rvScrollListener during construction, so this null check does not skip the
     * call on a constructed view.
     */
    public void setOnLoadListener(RecyclerViewScrollListener.OnLoadListener loadListener) {
        if (rvScrollListener != null)
            rvScrollListener.setOnLoadListener(loadListener);
    }
}
