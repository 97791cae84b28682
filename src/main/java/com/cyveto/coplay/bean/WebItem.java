/*
 * Holds what the player needs for one item, either a live stream or on-demand playback, and
 * several getters switch on the live flag. For a live item, branding, VR flag, render mode, play
 * URL and server rates come from the current live stream; getCurrentLiveStream picks that stream
 * from liveStreams by server time and caches it. Most of those getters read the cached field
 * directly, so until getCurrentLiveStream or setCurrentLiveStream has run they fall back to stored
 * values or null. Definition handling also needs an order: setSDKDefinitions filters the server
 * rates against the SDK qualities into allDefinitions, and only then can setCurrentDefinitionID
 * select an entry from it.
 */
package com.cyveto.coplay.bean;

import android.text.TextUtils;

import com.cyveto.sports.common.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
  currentLiveStream 直播的流的实体
 */
public class WebItem implements Serializable, Cloneable {

    /**
     * The chosen live stream; null until set or picked, and once non-null it is returned as is,
     * without checking times again.
     */
    private MatchMoreStream currentLiveStream;
    /*直播专用*/
    private boolean isLive;
    /**
     * Candidate live streams; getCurrentLiveStream only ever looks at the first two entries.
     */
    private List<MatchMoreStream> liveStreams;

    /**
     * Server rates filtered to the SDK qualities; rebuilt on each setSDKDefinitions call, and null
     * when either source list is null.
     */
    private ArrayList<DefinitionDisplay> allDefinitions;

    /**
     * Quality ids reported by the SDK, matched against DefinitionRate.getQuality.
     */
    private ArrayList<Integer> mSDKDefinitions;
    /**
     * Set by setCurrentDefinitionID; keeps its previous value when no entry matches.
     */
    private DefinitionDisplay currentRateDisplay;

    private String site;
    private String videoId;

    private String title;
    private boolean isVR;
    private String vrRenderMode;
    private int brandwm;
    

    private String vodPlayUrl;

    private boolean isReplay;
    private long duration;


    private int eventId;
    private List<String> playUrls;


    private ArrayList<DefinitionDisplay> definitionRates;//点播的码率列表

    /**
     * For a live item the value comes only from the cached stream, 0 when none is cached; the
     * stored field applies to on-demand items.
     */
    public int getBrandwm() {
        if (isLive())
            return currentLiveStream != null ? currentLiveStream.getBrandwm() : 0;

        return brandwm;
    }

    public void setBrandwm(int brandwm) {
        this.brandwm = brandwm;
    }

    /**
     * With two or more streams, the second is used when server time is before the first one's
     * stream_tm and at or after the second one's, otherwise the first. For example, with the first
     * at 2000 and the second at 1000, time 1500 gives the second and time 2500 gives the first.
     */
    public MatchMoreStream getCurrentLiveStream() {
        if (currentLiveStream != null) return currentLiveStream;
        // On this path the field is null, so null is returned.
        if (liveStreams == null || liveStreams.size() == 0) return currentLiveStream;
        if (liveStreams.size() > 1) {
            MatchMoreStream currentStream = liveStreams.get(0);
            MatchMoreStream nextStream = liveStreams.get(1);
            if (DeviceUtils.getServerTimeSeconds() < currentStream.getStream_tm()
                    && DeviceUtils.getServerTimeSeconds() >= nextStream.getStream_tm()) {
                currentLiveStream = nextStream;
            } else {
                currentLiveStream = currentStream;
            }
        } else {
            currentLiveStream = liveStreams.get(0);
        }


        return currentLiveStream;
    }

    public void setCurrentLiveStream(MatchMoreStream currentLiveStream) {
        this.currentLiveStream = currentLiveStream;
    }

    public void setVodPlayUrl(String vodPlayUrl) {
        this.vodPlayUrl = vodPlayUrl;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public List<MatchMoreStream> getLiveStreams() {
        return liveStreams;
    }

    public void setLiveStreams(List<MatchMoreStream> liveStreams) {
        this.liveStreams = liveStreams;
    }

    /**
     * Uses the cached stream's site only when the own site is null or empty and a stream is
     * already in the field.
     */
    public String getSite() {
        if (TextUtils.isEmpty(site) && currentLiveStream != null)
            return currentLiveStream.getSite();

        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads the field rather than calling getCurrentLiveStream, so a live item with no stream
     * cached yet returns the stored flag.
     */
    public boolean isVR() {
        if (isLive() && currentLiveStream != null) {
            return currentLiveStream.isVR();
        }
        return isVR;
    }

    public void setVR(boolean VR) {
        isVR = VR;
    }

    /**
     * A live item gives null when there is no stream or the stream has no vrargs; the stored mode
     * is only for on-demand items.
     */
    public String getVrRenderMode() {
        if (isLive())
            return currentLiveStream != null && currentLiveStream.getVrargs() != null ? currentLiveStream.getVrargs().getRender_mode() : null;
        return vrRenderMode;
    }

    public void setVrRenderMode(String vrRenderMode) {
        this.vrRenderMode = vrRenderMode;
    }

    /**
     * Unlike the other live getters, this one calls getCurrentLiveStream, so it can trigger the
     * stream selection.
     */
    public String getFinalPlayUrl() {
        if (isLive())
            return getCurrentLiveStream() != null ? getCurrentLiveStream().getFinalUrl() : null;

        return vodPlayUrl;
    }

    public void setDefinitionRates(ArrayList<DefinitionDisplay> definitionRates) {
        this.definitionRates = definitionRates;
    }

    /**
     * A live item gives the cached stream's rates without triggering selection; otherwise the list
     * passed to setDefinitionRates.
     */
    public ArrayList<DefinitionDisplay> getServerDefinitionRates() {
        if (isLive())
            return currentLiveStream != null ? currentLiveStream.getRates() : null;
        return definitionRates;
    }

    //当前的码率是否展示高清专属
    public boolean isShowHDCloud() {
        // False when nothing has been selected or the selected display has no current rate.
        if (currentRateDisplay != null) {
            DefinitionRate definitionRate = currentRateDisplay.getCurrentRate();
            if (definitionRate != null) {
                return definitionRate.isPlus();
            }
        }
        return false;
    }

    /**
     * The filtering reads getServerDefinitionRates at this moment, so the live stream or the
     * on-demand rates must already be in place.
     */
    public void setSDKDefinitions(ArrayList<Integer> sdkDefinitions) {
        mSDKDefinitions = sdkDefinitions;
        this.allDefinitions = initAllDefinitions();
    }

    /**
     * Takes the first display whose isEqualseQuality matches; does nothing when allDefinitions is
     * null or empty.
     */
    public void setCurrentDefinitionID(int quality) {
        if (allDefinitions != null && allDefinitions.size() > 0) {
            for (DefinitionDisplay definitionDisplay : allDefinitions) {
                if (definitionDisplay.isEqualseQuality(quality)) {
                    currentRateDisplay = definitionDisplay;
                    return;
                }
            }
        }
    }

    /**
     * Changes the server's DefinitionDisplay objects in place: a codec rate whose quality is not
     * in the SDK list is set to null, and a display is kept only if one rate remains. Example:
     * with SDK list [1, 2], a display with an h264 rate of quality 2 and an h265 rate of quality 3
     * keeps only the h264 rate. Later calls therefore see the rates already nulled.
     */
    private ArrayList<DefinitionDisplay> initAllDefinitions() {
        ArrayList<DefinitionDisplay> mDefinitionRates = getServerDefinitionRates();
        ArrayList<DefinitionDisplay> definitionRates = null;
        if (mDefinitionRates != null && mSDKDefinitions != null) {
            definitionRates = new ArrayList<>();
            for (DefinitionDisplay temp : mDefinitionRates) {
                DefinitionRate h264Rate = temp.getH264Rate();
                DefinitionRate h265Rate = temp.getH265Rate();

                if (h264Rate != null && !checkDefinitions(mSDKDefinitions, h264Rate)) {
                    temp.setH264Rate(null);
                }
                if (h265Rate != null && !checkDefinitions(mSDKDefinitions, h265Rate)) {
                    temp.setH265Rate(null);
                }

                if (temp.getH264Rate() != null || temp.getH265Rate() != null) {
                    definitionRates.add(temp);
                }
            }
        }
        return definitionRates;
    }

    /**
     * Linear search; false for a null list or rate, or when no entry equals the rate's quality.
     */
    private static boolean checkDefinitions(ArrayList<Integer> allDefinitions, DefinitionRate definitionRate) {
        if (allDefinitions == null || definitionRate == null) return false;
        for (int item : allDefinitions) {
            if (item == definitionRate.getQuality()) {
                return true;
            }
        }
        return false;
    }

    public DefinitionDisplay getCurrentDefinitionRate() {
        return currentRateDisplay;
    }

    public ArrayList<DefinitionDisplay> getAllDefinitions() {
        return allDefinitions;
    }

    public boolean isReplay() {
        return isReplay;
    }

    public void setReplay(boolean replay) {
        isReplay = replay;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public List<String> getPlayUrls() {
        return playUrls;
    }

    public void setPlayUrls(List<String> playUrls) {
        this.playUrls = playUrls;
    }
}
