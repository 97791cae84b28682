/*
 * Mutable holder for one update entry, filled field by field through setters and read back through
 * getters. The version range, the forcing version and the channel list are what decide whether an
 * entry applies to the installed app. The dialog type and texts decide how the offer is shown.
 */
package com.cyveto.coplay.bean;

import java.util.ArrayList;

/**
 * One item of the update XML: the version it offers, the installed versions it applies to
 * (minVersion..maxVersion, with toVersion forcing), its channels, its dialog type, the dialog
 * title, header and lines, and the apk url.
 */
public class UpdateItem {
    private int version;
    private String versionName;
    private int minVersion;
    private int maxVersion;
    private int toVersion;
    /**
     * The channels this entry is offered on; the array is stored and returned by reference, not
     * copied.
     */
    private String[] channelArray;
    /**
     * Which kind of update dialog to show; an int code with no meaning fixed in this class.
     */
    private int type;
    private String descTitle;
    private String descHeader;
    /**
     * Each string is one line of the dialog text; the list is kept by reference, so changes made
     * by a caller show up here.
     */
    private ArrayList<String> descContentList;
    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public int getToVersion() {
        return toVersion;
    }

    public void setToVersion(int toVersion) {
        this.toVersion = toVersion;
    }

    public String[] getChannelArray() {
        return channelArray;
    }

    public void setChannelArray(String[] channelArray) {
        this.channelArray = channelArray;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescTitle() {
        return descTitle;
    }

    public void setDescTitle(String descTitle) {
        this.descTitle = descTitle;
    }

    public void setDescHeader(String descHeader) {
        this.descHeader = descHeader;
    }

    public ArrayList<String> getDescContentList() {
        return descContentList;
    }

    public void setDescContentList(ArrayList<String> descContentList) {
        this.descContentList = descContentList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
