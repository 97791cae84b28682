package com.cyveto.coplay.timchat.model;

import com.tencent.imsdk.TIMUserProfile;

import java.util.HashMap;

/**
 * In-memory map from identifier to profile. Entries are only ever added or replaced, never
 * removed.
 */
public final class ProfileCache
{
  private static ProfileCache instance = new ProfileCache();
  private HashMap<String, TIMUserProfile> profiles;
  
  /**
   * The constructor is public, so a separate instance does not share the map returned by
   * getInstance.
   */
  public ProfileCache()
  {
    profiles = new HashMap<>();
  }
  
  public static ProfileCache getInstance()
  {
    return instance;
  }
  
  public final String getFaceUrl(String paramString)
  {
    // A missing identifier gives an empty string, not null. An identifier mapped to a null profile
    // throws here.
    if (profiles.containsKey(paramString)) {
      return ((TIMUserProfile)profiles.get(paramString)).getFaceUrl();
    }
    return "";
  }
  
  public final TIMUserProfile getProfile(String paramString)
  {
    if (profiles.containsKey(paramString)) {
      return (TIMUserProfile)profiles.get(paramString);
    }
    return null;
  }
  
  public final void putProfile(String paramString, TIMUserProfile paramTIMUserProfile)
  {
    // A later put for the same identifier replaces the earlier profile.
    profiles.put(paramString, paramTIMUserProfile);
  }
  
  public final boolean hasProfile(String paramString)
  {
    return profiles.containsKey(paramString);
  }
}
