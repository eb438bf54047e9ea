package com.edu.sm.diag.medfit.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.edu.sm.diag.medfit.R;

/**
 * The page of image, gif and video posts; a video plays in a WebView (the YouTube player library
 * is not at hand).
 */
public class YoutubeVideoPlayer extends ContentPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (post == null || !post.category.equals("video"))
            return;

        // The link is a full URL or a YouTube video id
        String url = post.link;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "https://www.youtube.com/embed/" + url;

        WebView player = findViewById(R.id.wv_cp_video);
        player.getSettings().setJavaScriptEnabled(true);
        player.setWebViewClient(new WebViewClient());
        player.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_cp_image).setVisibility(View.GONE);
        player.loadUrl(url);
    }
}
