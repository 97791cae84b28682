/*
 * Wraps a TIM user profile to give a friend's display name and identifier.
 */
package com.cyveto.coplay.timchat.model;

import android.content.Context;

import com.tencent.imsdk.TIMUserProfile;

public class FriendProfile implements ProfileSummary {
    private TIMUserProfile profile;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    /**
     * Falls back from remark to nick name to identifier. For example, an empty remark and the nick
     * name "Ann" yield "Ann".
     */
    public final String getDisplayName() {
        if (!this.profile.getRemark().equals("")) {
            return this.profile.getRemark();
        }
        if (!this.profile.getNickName().equals("")) {
            return this.profile.getNickName();
        }
        return this.profile.getIdentifier();
    }

    /**
     * Clicking a friend does nothing here.
     */
    @Override
    public void onClick(Context context) {
    }

    public final String getIdentifier() {
        return this.profile.getIdentifier();
    }
}
