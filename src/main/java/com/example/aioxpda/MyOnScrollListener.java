/*
 * Paging for the scan lists (WeiActivity, YiActivity). When a scroll comes to rest with the last
 * item (the footer added under the rows) in view, it shows the footer and asks its
 * OnloadDataListener for the next page, passing an empty list (the callers ignore it). The footer
 * goes away when the list's item count changes (the page arrived) or, when no rows come, after
 * LOAD_WAIT milliseconds, the time the callers allow a page request to connect.
 */
package com.example.aioxpda;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class MyOnScrollListener implements AbsListView.OnScrollListener {
    private static final int LOAD_WAIT = 5000;
    private View footer;
    private OnloadDataListener listener;
    /**
     * Position after the last visible item and the item count, from the latest onScroll; equal
     * when the end of the list is in view.
     */
    private int lastItem;
    private int totalItemCount;
    /**
     * Item count when the last page was asked for, -1 while no page is awaited.
     */
    private int loadCount = -1;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideFooter = new Runnable() {
        @Override
        public void run() {
            footer.setVisibility(View.GONE);
            loadCount = -1;
        }
    };

    public MyOnScrollListener(View footer) {
        this.footer = footer;
    }

    public void setOnLoadDataListener(OnloadDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItem == totalItemCount) {
            footer.setVisibility(View.VISIBLE);
            loadCount = totalItemCount;
            handler.removeCallbacks(hideFooter);
            handler.postDelayed(hideFooter, LOAD_WAIT);
            listener.onLoadData(new ArrayList<bean.Data>());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        // The awaited page has changed the list, so the footer has done its job.
        if (loadCount != -1 && totalItemCount != loadCount) {
            handler.removeCallbacks(hideFooter);
            hideFooter.run();
        }
    }

    public interface OnloadDataListener {
        void onLoadData(List<bean.Data> l);
    }
}
