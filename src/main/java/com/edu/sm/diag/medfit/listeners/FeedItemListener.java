package com.edu.sm.diag.medfit.listeners;

import com.edu.sm.diag.medfit.data_models.FeedItem;

/**
 * Callback for a feed item click; data is passed through unchanged.
 */
public interface FeedItemListener {

    void onFeedItemClick(int code, FeedItem item, String data);
}
