/*
 * Shows short toasts through one cached Toast built from the application context. Each call swaps
 * the text and shows it again, so quick calls update one toast instead of stacking.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
	private static Toast toast;
	private static boolean isShowing = false;

	public static void showToast(Context context, CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "",
                    Toast.LENGTH_SHORT);
		}
        toast.setText(text);
		toast.show();
	}

	public static void showToastResId(Context context, int textId) {
		// Resolves the string resource, then reuses the cached toast.
		showToast(context, context.getString(textId));
	}
}
