/*
 * Fills one row of the definition menu. It builds the label, shows the HD icon when either codec
 * rate is marked plus, highlights the row whose title matches the selected one, and routes taps to
 * the controller listener.
 */
package com.cyveto.coplay.cloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.bean.DefinitionRate;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.controller.IPlayController;

public final class DefinitionViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final ImageView hdIcon;

    public DefinitionViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.play_ctrl_definition_item_text);
        hdIcon = (ImageView) view.findViewById(R.id.play_ctrl_definition_item_hdcloud_img);
    }

    /**
     * Runs on every bind of a recycled holder, so it resets the text, icon, colour and click
     * handler each time instead of relying on earlier state.
     */
    public final void bind(final DefinitionDisplay display, String selectedTitle, final IPlayController.OnControllerListener listener) {
        String title;
        // Example: title "HD" with resolution "720P" gives "HD 720P", while an empty or null
        // resolution leaves just "HD".
        if (TextUtils.isEmpty(display.getResolution())) {
            title = display.getTitle();
        } else {
            title = display.getTitle() + " " + display.getResolution();
        }
        titleText.setText(title);

        DefinitionRate h264 = display.getH264();
        DefinitionRate h265 = display.getH265();
        if (h264 != null && h264.isPlus()) {
            hdIcon.setVisibility(View.VISIBLE);
        } else if (h265 != null && h265.isPlus()) {
            hdIcon.setVisibility(View.VISIBLE);
        } else {
            hdIcon.setVisibility(View.GONE);
        }

        // The match uses the bare title, so the resolution appended to the label plays no part in
        // deciding the highlight.
        if (selectedTitle.equals(display.getTitle())) {
            int color = titleText.getResources().getColor(R.color.definition_selected);
            titleText.setTextColor(color);
        } else {
            int color = titleText.getResources().getColor(R.color.white);
            titleText.setTextColor(color);
        }

        // The listener captured here is checked at tap time, and a null listener makes the tap do
        // nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    listener.onClickDefinitionItem(display);
                }
            }
        });
    }
}
