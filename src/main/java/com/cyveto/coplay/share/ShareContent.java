/*
 * Holds the title, text, links and image for one share. ShareHelper.showShareMenu fills it and
 * reads the title, text, URLs and image back when it configures OnekeyShare. The text fields
 * default to empty strings, while the URL and image fields start as null.
 */
package com.cyveto.coplay.share;

public final class ShareContent {
    private String title = "";
    /**
     * The link attached to the title; showShareMenu sets it to the same URL as url and siteUrl.
     */
    private String titleUrl;
    /**
     * Either a local file path or an http URL. showShareMenu treats it as a file only when it does
     * not start with http and the file exists.
     */
    private String imagePath;
    private String imageUrl;
    private String url;
    private String siteUrl;
    private String extra = "";
    private String description = "";
    private String content = "";
    private String text = "";
    private String subtitle = "";

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitleUrl() {
        return this.titleUrl;
    }

    public final void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getSiteUrl() {
        return siteUrl;
    }

    public final void setSiteUrl(String site_url) {
        this.siteUrl = site_url;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
