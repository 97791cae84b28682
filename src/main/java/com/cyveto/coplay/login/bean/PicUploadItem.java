package com.cyveto.coplay.login.bean;

/**
 * Answer of an image upload: the url the image is served at.
 */
public class PicUploadItem {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
