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

    public FeedItem(String name, String text, String handl, int l_count,
                    int v_count, String date, String iUrl, String linkUrl, String categ_id, String category, int comps, String extra, String channel, String diag_code) {

        this.author = name;
        this.body = text;
        // The handle is stored with a leading ~, e.g. "doc" becomes "~doc".
        this.handle = "~" + handl;
        this.likesText = formatCount(l_count);
        this.viewsText = formatCount(v_count);
        this.date = date;
        this.imageUrl = iUrl;
        this.link = linkUrl;
        this.thumb = categ_id;
        this.category = category;
        this.likes = comps;
        this.source = extra;
        this.extra = channel;
        this.status = diag_code;
    }

    // plain up to 1000, then thousands (K+), above 100000 lakhs (L+)
    private static String formatCount(int count) {
        // Negative counts are shown as positive. For example, 1000 gives "1000", 1001 gives "1K+",
        // 100000 gives "100K+" and 250000 gives "2L+".
        count = Math.abs(count);
        return count <= 1000 ? String.valueOf(count) :
                (count > 100000 ? count / 100000 + "L+" : count / 1000 + "K+");
    }
    }
