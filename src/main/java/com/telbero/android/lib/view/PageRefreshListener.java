/*
 * Handles a pull-to-refresh gesture on the fragment's refresh layout by keeping the spinner shown
 * and reloading the content web view; onWebViewReady() later clears the spinner.
 */
package com.telbero.android.lib.view;

import android.support.v4.widget.SwipeRefreshLayout;

class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final MarginAwareFragment fragment;

    PageRefreshListener(MarginAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.webView.refreshContent();
    }
}
