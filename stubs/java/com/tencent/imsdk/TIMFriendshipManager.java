// Stand-in for the Tencent IM SDK's TIMFriendshipManager: user profiles (nickname, avatar) fetched from the
// stand-in server and kept for the messages' senders.
package com.tencent.imsdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new ConcurrentHashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * Fetches the profiles of the given identifiers; the callback runs on the main thread.
     */
    public void getUsersProfile(final List<String> ids, final TIMValueCallBack<List<TIMUserProfile>> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        manager.background(() -> {
            try {
                final List<TIMUserProfile> result = manager.fetchProfiles(ids);
                for (TIMUserProfile profile : result) {
                    profiles.put(profile.getIdentifier(), profile);
                }
                manager.runOnMain(() -> callBack.onSuccess(result));
            } catch (Exception e) {
                final TIMManager.ImException error = TIMManager.ImException.of(e);
                manager.runOnMain(() -> callBack.onError(error.code, error.getMessage()));
            }
        });
    }

    TIMUserProfile getCached(String identifier) {
        return identifier == null ? null : profiles.get(identifier);
    }
}
