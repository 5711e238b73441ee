package com.vellenia.SHMask.zrecyclerview.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoad once the list is scrolled to its bottom, unless a load is already running; the
 * owner clears the flag with setLoadingMore(false).
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private boolean loadingMore;
    private OnLoadListener onLoadListener;

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !loadingMore && onLoadListener != null && !recyclerView.canScrollVertically(1)) {
            loadingMore = true;
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
