package com.cyveto.coplay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Anchor details of a user: online status ("receiving" or "terminated"), average star, order and
 * comment counts, the major skill id, the priced skills, the brief video, voice and images, the
 * certification, the comment tags and the favourite heroes.
 */
public class ExInfo {
    private String status;
    @SerializedName("avg_star")
    private float avgStar;
    private int order;
    private int comment;
    @SerializedName("major_skill_id")
    private long majorSkillId;
    private List<SkillPriceItem> skills;
    @SerializedName("brief_video")
    private VideoItem briefVideo;
    @SerializedName("brief_voice")
    private VideoItem briefVoice;
    @SerializedName("brief_images")
    private List<String> briefImages;
    private Certif certified;
    @SerializedName("comment_segments")
    private List<CommentSegment> commentSegments;
    private List<Hero> heroes;

    public String getStatus() {
        return status;
    }

    public float getAvgStar() {
        return avgStar;
    }

    public int getOrder() {
        return order;
    }

    public int getComment() {
        return comment;
    }

    public long getMajorSkillId() {
        return majorSkillId;
    }

    public List<SkillPriceItem> getSkills() {
        return skills;
    }

    public VideoItem getBriefVideo() {
        return briefVideo;
    }

    public VideoItem getBriefVoice() {
        return briefVoice;
    }

    public List<String> getBriefImages() {
        return briefImages;
    }

    public Certif getCertified() {
        return certified;
    }

    public List<CommentSegment> getCommentSegments() {
        return commentSegments;
    }

    public List<Hero> getHeroes() {
        return heroes;
    }

    /**
     * Certification: a short text and the proof images.
     */
    public static class Certif {
        private String brief;
        private List<String> images;

        public String getBrief() {
            return brief;
        }

        public List<String> getImages() {
            return images;
        }
    }

    /**
     * A comment tag and how many comments carry it.
     */
    public static class CommentSegment {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }

    public static class Hero {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
