/*
 * Fills a profile header from an ExUserItem: circular avatar, name, rating and order count with
 * enlarged numbers, an online or offline label before the brief text, an optional voice-intro
 * duration, basic tags, and an age badge styled by gender. The voice view is registered with this
 * holder, so a tap on it reaches onClick, which either stops the player or plays the brief voice
 * URL.
 */
package com.cyveto.coplay.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.TagItem;
import com.cyveto.coplay.bean.VideoItem;
import com.cyveto.coplay.helper.AudioPlayer;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ViewUtils;
import com.cyveto.sports.common.view.FlowLayout;

import java.util.List;

public class PersonInfoHolder extends BaseHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView scoreView;
    private TextView voiceView;
    private TextView descView;
    private FlowLayout tagsLayout;

    public PersonInfoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        sexView = (TextView) itemView.findViewById(R.id.tv_sex);
        scoreView = (TextView) itemView.findViewById(R.id.tv_score);
        voiceView = (TextView) itemView.findViewById(R.id.tv_voice);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        tagsLayout = (FlowLayout) itemView.findViewById(R.id.fl_tags);

        voiceView.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object data) {
        ExUserItem item = (ExUserItem) data;
        //头像
        ImageLoader.displayCircleImage(avatarView, item.getAvatar(), R.drawable.shape_circle_bg);
        //昵称
        nameView.setText(item.getName());
        //评分、单量
        ExInfo exinfo = item.getExInfo();
        // With no ExInfo the score view is not touched and keeps its earlier text.
        if (exinfo != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(exinfo.getAvgStar() + "");
            // EXCLUSIVE_EXCLUSIVE keeps each 19-dip span from growing over text appended later.
            // For avgStar 4.8 and order 120, "4.8" spans 0–3 and the seven-character middle ends
            // at 10, so orderPos is 10 and "120" spans 10–13.
            builder.setSpan(new AbsoluteSizeSpan(19, true), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String str1 = " 好评 /  ";
            builder.append(str1);
            int orderPos = builder.length();
            builder.append(exinfo.getOrder() + "");
            builder.setSpan(new AbsoluteSizeSpan(19, true), orderPos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String str3 = " 单";
            builder.append(str3);
            scoreView.setText(builder);
        }
        //在线状态文字、语音
        String desc = item.getBrief();
        ExInfo exInfo = item.getExInfo();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (exInfo != null) {
            //离线还是在线
            if (TextUtils.equals(exInfo.getStatus(), "terminated")) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#555555"));
                String str = "离线" + " · ";
                ssb.append(str);
                // EXCLUSIVE_INCLUSIVE lets this colour span grow with text inserted at its end, so
                // appending the brief extends it over the brief as well, and the brief then also
                // carries the span set below.
                ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffd600"));
                String str = "在线" + " · ";
                ssb.append(str);
                ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        int desPos = ssb.length();
        if (!TextUtils.isEmpty(desc)) {
            ssb.append(desc);
        }
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#999999"));
        // With an empty brief this span has zero length; EXCLUSIVE_INCLUSIVE allows that, whereas
        // an EXCLUSIVE_EXCLUSIVE flag would make setSpan throw.
        ssb.setSpan(span, desPos, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        descView.setText(ssb);

        if (exInfo == null || exInfo.getBriefVoice() == null) {
            voiceView.setVisibility(View.GONE);
        } else {
            long second = exInfo.getBriefVoice().getDuration();

            // The duration is multiplied by 1000L before formatting, so 65 becomes 65000. A
            // duration of 0 is still hidden below, even though it formats to a non-empty string.
            String timeStr = TimeUtils.formatTime(second * 1000L, "HH:mm:ss");

            if (!TextUtils.isEmpty(timeStr) && second != 0) {
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setText(timeStr);
                ViewUtils.setTextColor(voiceView, Color.parseColor("#ffd600"));
            } else {
                voiceView.setVisibility(View.GONE);
            }
        }

        //标签
        addTags(item.getTags());
        //年龄性别
        int age = TimeUtils.getAge(((ExUserItem) this.data).getBirthday() * 1000L);
        // Age and gender are read from the inherited data field rather than the item parameter;
        // the badge text is just the age number.
        sexView.setText(String.valueOf(age));
        int bgColor;
        int iconId;
        if (((ExUserItem) this.data).isFemale()) {
            bgColor = Color.parseColor("#dc3e14");
            iconId = R.drawable.icon_woman;
        } else {
            bgColor = Color.parseColor("#3463ff");
            iconId = R.drawable.icon_man;
        }
        Drawable drawable = sexView.getResources().getDrawable(iconId);
        // setCompoundDrawables draws the drawable within its own bounds, so the bounds are set to
        // its minimum size first; without this the icon has zero bounds and does not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sexView.setCompoundDrawables(drawable, null, null, null);
        ViewUtils.setBackgroundColor(sexView, bgColor);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_voice:
                // isPlaying is asked of AudioPlayer.getInstance(), not of this row's clip, so a
                // tap while that player is playing only stops it rather than starting this clip.
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().stop();
                } else {
                    if (data != null) {
                        ExInfo exInfo = ((ExUserItem) data).getExInfo();
                        if (exInfo == null) {
                            return;
                        }
                        VideoItem voiceItem = exInfo.getBriefVoice();
                        if (voiceItem != null) {
                            AudioPlayer.getInstance().play(voiceItem.getUrl());
                        }
                    }
                }
                break;
        }
    }

    private void addTags(List<TagItem> tags) {
        // A null list leaves the layout untouched, so tags from an earlier bind remain. A non-null
        // list is cleared and rebuilt, and only tags whose isBasic is true get a view.
        if (tags != null) {
            tagsLayout.removeAllViews();
            int padding = DisplayUtil.dpToPx(tagsLayout.getContext(), 5.0F);
            for (TagItem item : tags) {
                if (item.isBasic()) {
                    TextView tagView = new TextView(tagsLayout.getContext());
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = padding;
                    tagView.setLayoutParams(params);
                    tagView.setText("#" + item.getName());
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tagView.setTextColor(Color.parseColor("#0e0f1a"));
                    // Vertical padding uses integer halves: if 5dp converts to 15px, the top is
                    // 15/2 − 1 = 6, the bottom is 7, and each side is 15.
                    tagView.setPadding(padding, padding/2 - 1, padding, padding/2);
                    ViewUtils.setBackgroundColor(tagView, Color.parseColor("#ffd600"));

                    tagsLayout.addView(tagView);
                }
            }
        }
    }
}
