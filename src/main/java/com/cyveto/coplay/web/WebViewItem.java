/*
 * Serializable holder of a web page URL and title, so it can be put into an Intent extra or
 * Bundle; only the URL can change after construction.
 */
package com.cyveto.coplay.web;

import java.io.Serializable;

/**
 * web配置
 */
public class WebViewItem implements Serializable {
    private String url;
    private String title;

    public WebViewItem() {
    }

    public WebViewItem(String url, String title) {
        this.title = title;
        this.url = url;
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
