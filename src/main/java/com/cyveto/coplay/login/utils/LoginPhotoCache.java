package com.cyveto.coplay.login.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the avatar flow (picked copy, camera shot, crop result) kept by name in the app's cache
 * folder.
 */
public final class LoginPhotoCache {

    /**
     * The external cache folder when there is one (the camera and crop apps write there), else the
     * internal one.
     */
    public static String getCachePath(Context context, String name) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Copies the file at path into the cache under name, replacing an earlier copy.
     */
    public static void saveToCache(Context context, String path, String name) throws IOException {
        InputStream in = new FileInputStream(path);
        OutputStream out;
        try {
            out = new FileOutputStream(getCachePath(context, name));
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Asks a crop app for a square crop of uri, written to "login_photo_cut_cache.png"; the result
     * comes back as request 2002.
     */
    public static void cropPhoto(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(getCachePath(activity, "login_photo_cut_cache.png"))));
        activity.startActivityForResult(intent, 2002);
    }

    /**
     * Tells the user of each avatar permission (camera or storage) refused for good, that is
     * refused with no rationale left to show.
     */
    public static void showRefusedPermissions(Activity activity, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                ToastUtil.showToastResId(activity, Manifest.permission.CAMERA.equals(permissions[i])
                        ? R.string.login_camera_is_ban : R.string.login_read_storge_is_ban);
            }
        }
    }
}
