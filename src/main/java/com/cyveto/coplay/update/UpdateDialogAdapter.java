/*
 * Adapts a list of description strings to a ListView in the update dialog, one text row per
 * string, using the update_dialog_item layout. Rows are recycled through a ViewHolder stored in
 * each view's tag, so the TextView lookup happens only when a row is first inflated.
 */
package com.cyveto.coplay.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.util.LogUtils;

import java.util.ArrayList;

public final class UpdateDialogAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> descriptions;

    public UpdateDialogAdapter(Context context, ArrayList<String> descs) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is referenced, not copied; later changes to it appear once the list
        // view refreshes.
        this.descriptions = descs;
    }

    @Override
    public final int getCount() {
        // A null list yields zero rows instead of failing.
        return descriptions == null ? 0 : descriptions.size();
    }

    @Override
    public final Object getItem(int position) {
        return descriptions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (descriptions == null) {
            LogUtils.warn("UpdateDialogAdapter", "items is null");
        } else {
            String desc = null;
            if (descriptions != null) {
                desc = descriptions.get(position);
            }

            ViewHolder myHolder = null;
            // A fresh row is inflated without a parent and gets a new holder as its tag; a
            // recycled row reuses the holder already in its tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.update_dialog_item, null);
                myHolder = new ViewHolder();
                myHolder.descriptionView = (TextView) view.findViewById(R.id.desc_content_textview);
                view.setTag(myHolder);
            } else {
                view = convertView;
                myHolder = (ViewHolder) view.getTag();
            }
            // Text is only set for non-null entries.
            if (desc != null) {
                myHolder.descriptionView.setText(desc);
            }
        }
        return view;
    }

    static final class ViewHolder {
        TextView descriptionView;
    }
}
