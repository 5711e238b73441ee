package com.vellenia.SHMask.beauty.bean;

import java.io.Serializable;

/**
 * The article of a tip: cover image, title, page and summary.
 */
public class HtmlBean implements Serializable {
    private String coverUrl;
    private String title;
    private String contentUrl;
    private String htmlDesc;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getHtmlDesc() {
        return htmlDesc;
    }
}
