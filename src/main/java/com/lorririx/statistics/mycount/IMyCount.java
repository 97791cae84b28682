package com.lorririx.statistics.mycount;

import android.content.Context;

import java.util.HashMap;

/**
 * A statistics counter: records events of a type (ltype), with no value, a map or a string, and
 * uploads what it recorded to getUploadUrl().
 */
public interface IMyCount {

    void addCount(Context context, String ltype);

    void addCount(Context context, String ltype, HashMap<String, String> values);

    void addCount(Context context, String ltype, String value);

    String getUploadUrl();

    void uploadCounts(Context context);
}
