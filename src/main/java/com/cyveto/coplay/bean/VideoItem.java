package com.cyveto.coplay.bean;

/**
 * A brief video or voice clip: its url, a cover image and the duration in seconds.
 */
public class VideoItem {
    private String url;
    private String image;
    private long duration;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public long getDuration() {
        return duration;
    }
}
