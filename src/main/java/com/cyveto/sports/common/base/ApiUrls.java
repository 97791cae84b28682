/*
 * Holds the remote endpoint addresses as public static strings, grouped by the api, us and comment
 * path prefixes on one host, all under a v1/android segment. The fields are not final, so any code
 * can reassign an address at runtime and every later read sees the new value.
 */
package com.cyveto.sports.common.base;

public final class ApiUrls {
    public static String recommendHomeUrl = "https://api.service.example/api/v1/android/recommend/home";
    public static String channelContentListUrl = "https://api.service.example/api/v1/android/channel/content/list";
    public static String naviUrl = "https://api.service.example/api/v1/android/navi";
    public static String userHomeUrl = "https://api.service.example/us/v1/android/user/home";
    public static String commentListUrl = "https://api.service.example/comment/v1/android/content/list";
    public static String productContentListUrl = "https://api.service.example/us/v1/android/product/content/list";
    public static String commentCommitUrl = "https://api.service.example/comment/v1/android/commit";
    public static String channelsUrl = "https://api.service.example/api/v1/android/channels";
    public static String commentContentListUrl = "https://api.service.example/comment/v1/android/comment/content/list";
    public static String commentUrl = "https://api.service.example/comment/v1/android/comment";
}
