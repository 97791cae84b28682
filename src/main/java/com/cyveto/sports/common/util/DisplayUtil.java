/*
 * Screen measurement and unit conversion. initScreenSize fills the static screenWidth and
 * screenHeight once. Later calls do nothing while screenWidth is positive, so the first activity
 * passed sets the values for the whole process. The other methods read the display or resources on
 * each call.
 */
package com.cyveto.sports.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class DisplayUtil {
    private static final String TAG = DisplayUtil.class.getSimpleName();
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static void initScreenSize(Activity activity) {
        if (activity != null && screenWidth <= 0) {
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // Above API 17, getRealSize includes system decoration areas; older versions fall back
            // to getSize, which excludes them.
            if (Build.VERSION.SDK_INT > 17) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            int[] widthHeight = new int[]{point.x, point.y};
            screenWidth = widthHeight[0];
            screenHeight = widthHeight[1];
        }
    }

    public static int getMinScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Uses getMetrics rather than the real size, so the result can be smaller than the cached
        // screen values.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        final int sideLength = width <= height ? width : height;
        return sideLength;
    }

    public static void setStatusBarPadding(View view) {
        if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Context context = view.getContext();
            // Looks up the platform's status bar height resource; if it is not found, the padding
            // becomes 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
            // Replaces all four paddings: left, right and bottom are reset to 0.
            view.setPadding(0, height, 0, 0);
        }
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null)
            return 0;
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: density 2.75 and 10 dp give 27.5 + 0.5,
        // truncated to 28.
        return (int) (density * dp + 0.5f);
    }
}
