/*
 * A dialog fragment that shows a promotional image and sends the user to login or to a web page
 * when the image is tapped. newInstance stores type, image, url and title in the arguments bundle,
 * and onCreate reads them back into fields. onCreateDialog inflates the layout into an
 * AlertDialog, loads the image and reveals the close button after a delay. Tapping the image logs
 * "eventbox_click" and dismisses; onDestroy logs "eventbox_close", so a close event follows either
 * way of leaving.
 */
package com.cyveto.coplay.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.glide.ImageLoader;
import com.dorvilin.statistics.StatisticsAgent;

public final class ActivityOperationDialog extends DialogFragment {

    /**
     * Packs the four values into the arguments bundle so they survive fragment recreation by the
     * framework and are read back in onCreate; any of them may be null.
     */
    public static ActivityOperationDialog newInstance(String type, String image, String url, String title) {
        ActivityOperationDialog activityOperationDialog = new ActivityOperationDialog();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("image", image);
        args.putString("url", url);
        args.putString("title", title);
        activityOperationDialog.setArguments(args);
        return activityOperationDialog;
    }

    /**
     * Only the exact value "login" sends an image tap to the login screen; any other value, null
     * included, opens url in a web page.
     */
    private String type;

    /**
     * Assigned in onCreateDialog and read later by the delayed runnable that makes it visible.
     */
    ImageView cancelButton;

    private ImageView operationImage;

    private String imageUrl;

    private String url;

    private String title;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null only when the fragment was built without newInstance; all four
        // fields then stay null, so the loader receives a null image url and a tap opens a web
        // page with null url and title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            imageUrl = bundle.getString("image");
            url = bundle.getString("url");
            title = bundle.getString("title");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Clears the window background so the default dialog frame colour does not show around the
        // inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // show() creates and displays an empty dialog at once; the content view set on it next
        // replaces the builder's default layout.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        View contentView = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_activity_operation, null);
        dialog.setContentView(contentView);
        operationImage = (ImageView) contentView.findViewById(R.id.iv_activity_operation);
        ImageLoader.displayImage(operationImage, imageUrl, 0);
        cancelButton = (ImageView) contentView.findViewById(R.id.iv_cancel);

        // A Handler bound to the calling thread's looper reveals the close button 1200 ms after
        // the dialog is built; until then its visibility is whatever the layout declares.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }, 1200);

        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        operationImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The constant goes first so a null type takes the web-page branch instead
                        // of throwing.
                        if ("login".equals(type)) {
                            LoginActivity.start(v.getContext());
                        } else {
                            WebActivity.start(v.getContext(), new WebViewItem(url, title));
                        }
                        // getActivity() is read before dismiss() starts tearing the fragment down.
                        StatisticsAgent.onEvent(getActivity(), "eventbox_click");
                        dismiss();

                    }
                }
        );
        // Only outside touches are blocked; this call does not change how the back key behaves.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDestroy() {
        // Runs on every destroy, including one after an image tap or a configuration change, so a
        // close event is logged each time.
        StatisticsAgent.onEvent(getActivity(), "eventbox_close");
        super.onDestroy();
    }

}
