/*
 * Mutable holder for the load-more footer's state. FooterHolder.bind reads it, so a change shows
 * only after the list rebinds the footer, for instance through RvAdapter.reflushFooterData.
 */
package com.vellenia.SHMask.zrecyclerview.bean;

/**
 * The load-more footer: shown or not, with a spinner or not, and its text.
 */
public class FooterData {
    private boolean showProgressBar;
    private boolean showFooter;
    private String title;

    /**
     * The constructor takes the spinner flag before the visibility flag.
     */
    public FooterData(boolean showProgressBar, boolean showFooter, String title) {
        this.showProgressBar = showProgressBar;
        this.showFooter = showFooter;
        this.title = title;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
