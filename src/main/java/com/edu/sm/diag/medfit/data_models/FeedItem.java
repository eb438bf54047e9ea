/*
 * Holds one feed post ready for display, with counts turned into short text when it is built. The
 * constructor stores each argument in a field whose name often differs from the parameter's, so go
 * by the assignments when reading or changing it.
 */
package com.edu.sm.diag.medfit.data_models;

// any utility object for a feed
public final class FeedItem {

    public String author;
    public String body;

    private String source;
    private String handle;
    public String likesText;
    public String viewsText;
    public String date;
    public String link;
    public String thumb;
    public String imageUrl;
    public String category;
    private int likes;
    private String status;
    public String extra;

    public FeedItem(String title, String categories, String handle, int viewCount,
                    int likeCount, String featuredImageUrl, String mainImageUrl, String mainVideoUrl, String articleContent, String feedType, int feedNumber, String source, String feedKey, String authorName) {

        this.author = title;
        this.body = categories;
        // String concatenation means a null handle becomes "~null" rather than failing.
        this.handle = "~" + handle;
        this.likesText = formatCount(viewCount);
        this.viewsText = formatCount(likeCount);
        this.date = featuredImageUrl;
        this.imageUrl = mainImageUrl;
        this.link = mainVideoUrl;
        this.thumb = articleContent;
        this.category = feedType;
        this.likes = feedNumber;
        this.source = source;
        this.extra = feedKey;
        this.status = authorName;
    }

    // plain up to 1000, then thousands (K+), above 100000 lakhs (L+)
    private static String formatCount(int count) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so that one value passes the first test and
        // prints with its minus sign.
        count = Math.abs(count);
        // Integer division truncates: 999 gives "999", 1000 gives "1000", 1500 gives "1K+", 100000
        // gives "100K+" and 250000 gives "2L+".
        return count <= 1000 ? String.valueOf(count) :
                (count > 100000 ? count / 100000 + "L+" : count / 1000 + "K+");
    }
    }
