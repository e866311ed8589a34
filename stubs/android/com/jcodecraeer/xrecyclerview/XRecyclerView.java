/*
 * Stand-in for XRecyclerView (not the library itself). It does only what this project calls.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that asks its LoadingListener for fresh rows on refresh() and for more rows when
 * the list is scrolled to its last item. Each request stays in progress, and no second one of the
 * same kind starts, until refreshComplete() or loadMoreComplete() ends it.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean refreshing;
    private boolean loadingMore;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public int getRefreshProgressStyle() {
        return refreshProgressStyle;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public int getLoadingMoreProgressStyle() {
        return loadingMoreProgressStyle;
    }

    /** Starts a refresh: calls onRefresh unless one is already running. */
    public void refresh() {
        if (loadingListener != null && !refreshing) {
            refreshing = true;
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    /** Calls onLoadMore once the last item of the adapter is on screen. */
    private void checkLoadMore() {
        if (loadingListener == null || refreshing || loadingMore || getAdapter() == null
                || getChildCount() == 0) {
            return;
        }
        View last = getChildAt(getChildCount() - 1);
        int count = getAdapter().getItemCount();
        if (count > 0 && getChildAdapterPosition(last) == count - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }
}
