package com.cyveto.coplay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * App settings from the server: comment tags per star and skill, the IM accounts of order
 * notices, system notices and customer service, the update check urls, the popup activities and
 * the wallet image.
 */
public class ConfigSetting {
    private Comment comment;
    private StableItem stable;
    private Update update;
    private List<Popup> activities;
    @SerializedName("wallet_image")
    private String walletImage;

    public Comment getComment() {
        return comment;
    }

    public StableItem getStable() {
        return stable;
    }

    public Update getUpdate() {
        return update;
    }

    public List<Popup> getActivities() {
        return activities;
    }

    public String getWalletImage() {
        return walletImage;
    }

    public static class Comment {
        private List<Star> star;

        public List<Star> getStar() {
            return star;
        }
    }

    /**
     * A comment tag offered for a star rating of a skill.
     */
    public static class Star {
        private long id;
        private int star;
        private long skill_id;
        private String name;

        public long getId() {
            return id;
        }

        public int getStar() {
            return star;
        }

        public long getSkill_id() {
            return skill_id;
        }

        public String getName() {
            return name;
        }
    }

    public static class StableItem {
        private long order;
        private long notice;
        private List<Long> receptionists;

        public long getOrder() {
            return order;
        }

        public long getNotice() {
            return notice;
        }

        public List<Long> getReceptionists() {
            return receptionists;
        }
    }

    public static class Update {
        private String app_check_url;
        private String user_check_url;

        public String getApp_check_url() {
            return app_check_url;
        }

        public String getUser_check_url() {
            return user_check_url;
        }
    }

    /**
     * A popup activity of type "login" or "html", shown between effected_tm and expired_tm (unix
     * seconds).
     */
    public static class Popup {
        public String id;
        public String type;
        public String name;
        public String image;
        public String url;
        public long effected_tm;
        public long expired_tm;

        public String getType() {
            return type;
        }
    }
}
