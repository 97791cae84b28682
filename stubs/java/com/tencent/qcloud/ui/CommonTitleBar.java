// Stand-in for the IM demo's CommonTitleBar: a title bar with a back button, a title and an optional text
// action on the right. Layout attributes (app namespace): titleText, moreText, canBack (default true). The title
// is dark on a light bar and white on a dark one (setBackgroundColor).
package com.tencent.qcloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonTitleBar extends RelativeLayout {
    private final ImageView backView;
    private final TextView titleView;
    private final TextView moreView;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_title_bar, this);
        backView = (ImageView) findViewById(R.id.title_bar_back);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        moreView = (TextView) findViewById(R.id.title_bar_more);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        titleView.setText(a.getString(R.styleable.CommonTitleBar_titleText));
        String more = a.getString(R.styleable.CommonTitleBar_moreText);
        moreView.setText(more);
        moreView.setVisibility(more == null ? GONE : VISIBLE);
        backView.setVisibility(a.getBoolean(R.styleable.CommonTitleBar_canBack, true) ? VISIBLE : GONE);
        a.recycle();
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        titleView.setTextColor(ColorUtils.calculateLuminance(color) < 0.5
                ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.title_bar_text));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMoreTextAction(OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setMoreTextColor(int color) {
        moreView.setTextColor(color);
    }

    public void setMoreTextSize(float sp) {
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Replaces the default back action (finishing the activity).
     */
    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
