/*
 * Base panel for emoticon keyboards: setupPanel inflates the panel layout, attaches it as this
 * view's child and looks up the ViewPager and the page-indicator group for subclasses to fill. The
 * constructors do nothing more, so pager and pageIndicatorGroup stay null until a subclass calls
 * setupPanel.
 */
package com.cyveto.coplay.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.tencent.qcloud.ui.R;

import java.util.ArrayList;

/**
 * 表情键盘面板的基类
 */
public class EmoticonBasePager extends LinearLayout {
    // 页面集合
    protected ArrayList<View> pageViews;
    // 页面指示器
    protected RadioButton[] pageIndicators;
    // 页面指示器布局
    protected LinearLayout pageIndicatorGroup;
    // 页面所处的容器
    protected ViewPager pager;
    // 表情项监听
    protected EmoticonAdapter.OnEmoticonItemClickListener listener;

    public EmoticonBasePager(Context context) {
        super(context);
    }

    public EmoticonBasePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonBasePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * addView runs on every call, so calling this twice would attach a second copy of the panel.
     */
    protected void setupPanel(Context context) {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.layout_emoticon_keyboard_panel, null);
        // 添加控件
        addView(view);

        pager = (ViewPager) view.findViewById(R.id.pager_emoticon_keyboard_panel);
        pageIndicatorGroup = (LinearLayout) view.findViewById(R.id.rg_emoticon_keyboard_panel_page_indicator);
    }
}
