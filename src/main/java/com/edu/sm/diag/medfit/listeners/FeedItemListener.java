package com.edu.sm.diag.medfit.listeners;

import com.edu.sm.diag.medfit.data_models.FeedItem;

/**
 * Callback for a feed item click; op is passed through unchanged.
 */
public interface FeedItemListener {

    void onFeedItemClick(int pos, FeedItem utility, String op);
}
