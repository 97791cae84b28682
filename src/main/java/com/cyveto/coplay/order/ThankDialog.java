/*
 * A fixed-size thank-you dialog that the user cannot cancel. It inflates a static layout with no
 * title bar and resizes its window to a 180 dp square each time it starts.
 */
package com.cyveto.coplay.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.util.DisplayUtil;

public final class ThankDialog extends AppCompatDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside taps do nothing, so the dialog stays until the hosting code
        // dismisses it or closes the screen.
        setCancelable(false);
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(STYLE_NO_TITLE, R.style.DialogNoFullTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_thank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕的宽高
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置Dialog的宽高
        int size = DisplayUtil.dpToPx(getContext(), 180);
        // The size is applied in onStart because the dialog window exists by then, and it
        // overrides the size the layout would wrap to.
        getDialog().getWindow().setLayout(size, size);
    }
}
