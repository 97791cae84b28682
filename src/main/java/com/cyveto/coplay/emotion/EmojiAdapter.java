/*
 * Builds one grid cell per Unicode code point, shows it as text, and reports taps to the listener
 * held by EmoticonAdapter with the type "emoji" and the code point. A recycled cell keeps its
 * EmojiViewHolder in the view tag, so the TextView lookup runs only when a cell is first inflated.
 */
package com.cyveto.coplay.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.ui.R;

import java.util.List;

/**
 * 表情的适配器
 */
public final class EmojiAdapter extends EmoticonAdapter<Integer> {

    public EmojiAdapter(Context context, List<Integer> items) {
        super(context, items);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item_emoji, null);
            holder = new EmojiViewHolder();
            holder.emojiText = (TextView) convertView.findViewById(R.id.tv_emoji_item);
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        // Character.toChars turns a code point above 0xFFFF into a surrogate pair, so the string
        // for one cell may be two chars long.
        holder.emojiText.setText(new String(Character.toChars(items.get(position))));
        holder.emojiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmoticonItemClicked("emoji", items.get(position));
                }
            }
        });

        return convertView;
    }

    static final class EmojiViewHolder {
        // 表情项
        public TextView emojiText;
    }
}
