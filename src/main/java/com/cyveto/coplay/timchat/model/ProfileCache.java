/*
 * Keeps TIM user profiles in memory, keyed by identifier, and shares them through the instance
 * created when the class loads. Callers store profiles with putProfile and read them back by
 * identifier.
 */
package com.cyveto.coplay.timchat.model;

import com.tencent.imsdk.TIMUserProfile;

import java.util.HashMap;

public final class ProfileCache
{
  private static ProfileCache instance = new ProfileCache();
  private HashMap<String, TIMUserProfile> profiles;
  
  public ProfileCache()
  {
    profiles = new HashMap<>();
  }
  
  public static ProfileCache getInstance()
  {
    return instance;
  }
  
  public final String getFaceUrl(String identifier)
  {
    // An unknown identifier gives an empty string, whereas getProfile gives null.
    if (profiles.containsKey(identifier)) {
      return profiles.get(identifier).getFaceUrl();
    }
    return "";
  }
  
  public final TIMUserProfile getProfile(String identifier)
  {
    if (profiles.containsKey(identifier)) {
      return profiles.get(identifier);
    }
    return null;
  }
  
  public final void putProfile(String identifier, TIMUserProfile profile)
  {
    // Replaces any profile already stored under the same identifier.
    profiles.put(identifier, profile);
  }
  
  public final boolean hasProfile(String identifier)
  {
    return profiles.containsKey(identifier);
  }
}
