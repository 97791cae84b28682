/*
 * Builds a refresh header for the smartrefresh layout library that shows only a centred arrow and
 * a centred progress image, with no text. init creates both image views. It then reads sizes,
 * drawables, colors, finish duration and spinner style from the ClassicsHeader styleable and
 * stores the vertical padding it settles on. The remaining methods implement interface e: a(g)
 * stores the kernel, a(RefreshState) swaps arrow and progress visibility and turns the arrow, a(h,
 * int) starts the progress animation, and a(boolean) stops it and returns the finish delay. Colors
 * flow through setPrimaryColors, which paints the background and tints the built-in drawables.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.R;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.pathview.b;

public class ClassicsNoTitleHeader extends RelativeLayout implements e {

    protected ImageView progressView;//进度
    protected b arrowDrawable;//指示箭头
    protected ImageView arrowView;//指示箭头
    protected com.scwang.smartrefresh.layout.internal.a progressDrawable;//进度
    /**
     * Set by a(g). Until then it is null, and setPrimaryColors skips pushing the color to it.
     */
    protected g refreshKernel;
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;//布局的样式
    protected int primaryColor;//主题颜色
    protected int finishDuration = 500;//结束动画延时

    /**
     * init overwrites these with the padding it actually applies; onMeasure puts them back
     * whenever the height spec is not exact.
     */
    protected int paddingTop = 20;//内容的上下边距
    protected int paddingBottom = 20;
    protected boolean enableLastTime = true;

    public ClassicsNoTitleHeader(Context context) {
        super(context);
        init(context, null);
    }

    public ClassicsNoTitleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClassicsNoTitleHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClassicsNoTitleHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Both views are centred in the parent, so they overlap and visibility decides which one
        // shows. The arrow starts at converter.c(14) by converter.c(20) and the progress at
        // converter.c(20) square.
        com.scwang.smartrefresh.layout.d.b converter = new com.scwang.smartrefresh.layout.d.b();
        RelativeLayout.LayoutParams lpArrow = new LayoutParams(converter.c(14), converter.c(20));
        lpArrow.addRule(CENTER_IN_PARENT);
        arrowView = new ImageView(context);
        this.addView(arrowView, lpArrow);

        RelativeLayout.LayoutParams lpProgress = new LayoutParams(converter.c(20), converter.c(20));
        lpProgress.addRule(CENTER_IN_PARENT);
        progressView = new ImageView(context);
        progressView.animate().setInterpolator(new LinearInterpolator());
        this.addView(progressView, lpProgress);

        // In the layout editor preview the progress view stays visible and the arrow is hidden. At
        // run time it is the reverse, so a fresh header shows the arrow.
        if (isInEditMode()) {
            arrowView.setVisibility(GONE);
        } else {
            this.progressView.setVisibility(GONE);
        }

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsHeader);
        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, converter.c(20));
        lpArrow.rightMargin = lpProgress.rightMargin;

        // Later reads win: when srlDrawableSize is set, it replaces both the arrow-specific and
        // the progress-specific sizes read just above. With none of these set, the converter
        // defaults stay.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.height);
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.height);

        finishDuration = ta.getInt(R.styleable.ClassicsHeader_srlFinishDuration, finishDuration);
        enableLastTime = ta.getBoolean(R.styleable.ClassicsHeader_srlEnableLastTime, enableLastTime);
        // The integer attribute is used as an index into SpinnerStyle.values(), so a value outside
        // that range throws ArrayIndexOutOfBoundsException. Without the attribute, Translate is
        // kept.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ClassicsHeader_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];

        // A drawable supplied in XML leaves arrowDrawable null, so applyPrimaryColor never tints
        // it. Otherwise a new b is built with the fixed color 0xff666666 and a fixed string. The
        // progress drawable below follows the same rule.
        if (ta.hasValue(R.styleable.ClassicsHeader_srlDrawableArrow)) {
            arrowView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsHeader_srlDrawableArrow));
        } else {
            arrowDrawable = new b();
            arrowDrawable.a(new int[]{0xff666666});
            arrowDrawable.a(new String[]{"M26.760,24.167 L26.830,24.239 L26.489,24.590 C26.487,24.592 26.486,24.596 26.484,24.598 C26.481,24.601 26.478,24.601 26.475,24.604 L13.454,38.001 L0.433,24.604 C0.431,24.601 0.427,24.601 0.425,24.598 C0.423,24.596 0.422,24.592 0.420,24.590 L0.079,24.239 L0.149,24.167 C-0.109,23.602 -0.025,22.913 0.425,22.446 C0.875,21.979 1.540,21.892 2.084,22.159 L2.154,22.087 L11.974,32.191 L11.974,1.526 C11.974,1.517 11.969,1.509 11.969,1.500 C11.969,1.491 11.974,1.483 11.974,1.474 L11.974,1.000 L12.070,1.000 C12.277,0.420 12.818,0.000 13.469,0.000 C14.120,0.000 14.660,0.420 14.868,1.000 L14.965,1.000 L14.965,1.483 C14.965,1.489 14.969,1.494 14.969,1.500 C14.969,1.506 14.965,1.511 14.965,1.517 L14.965,32.159 L24.755,22.087 L24.824,22.159 C25.369,21.892 26.033,21.979 26.484,22.446 C26.934,22.913 27.017,23.602 26.760,24.167 Z"});
            arrowView.setImageDrawable(arrowDrawable);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_srlDrawableProgress)) {
            progressView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsHeader_srlDrawableProgress));
        } else {
            progressDrawable = new com.scwang.smartrefresh.layout.internal.a();
            progressDrawable.a(0xff666666);
            progressView.setImageDrawable(progressDrawable);
        }

        // A color of 0 counts as unset. With only an accent set, setPrimaryColors(0, accent) still
        // sets the background to color 0 unless the background is a bitmap.
        int primaryColor = ta.getColor(R.styleable.ClassicsHeader_srlPrimaryColor, 0);
        int accentColor = ta.getColor(R.styleable.ClassicsHeader_srlAccentColor, 0);
        if (primaryColor != 0) {
            if (accentColor != 0) {
                setPrimaryColors(primaryColor, accentColor);
            } else {
                setPrimaryColors(primaryColor);
            }
        } else if (accentColor != 0) {
            setPrimaryColors(0, accentColor);
        }

        // Any vertical padding side left at 0 gets converter.c(20), and a non-zero side keeps its
        // XML padding. The chosen values are copied into paddingTop and paddingBottom so that
        // onMeasure can restore them after zeroing.
        ta.recycle();

        //设置内容的上下边距
        if (this.getPaddingTop() == 0) {
            if (this.getPaddingBottom() == 0) {
                this.setPadding(this.getPaddingLeft(), this.paddingTop = converter.c(20), this.getPaddingRight(), this.paddingBottom = converter.c(20));
            } else {
                this.setPadding(this.getPaddingLeft(), this.paddingTop = converter.c(20), this.getPaddingRight(), this.paddingBottom = this.getPaddingBottom());
            }
        } else {
            if (this.getPaddingBottom() == 0) {
                this.setPadding(this.getPaddingLeft(), this.paddingTop = this.getPaddingTop(), this.getPaddingRight(), this.paddingBottom = converter.c(20));
            } else {
                this.paddingTop = this.getPaddingTop();
                this.paddingBottom = this.getPaddingBottom();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height the vertical padding is dropped, so the centred icons have the full
        // given height. Otherwise the stored paddings are restored and add to the wrapped height.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
        } else {
            this.setPadding(this.getPaddingLeft(), this.paddingTop, this.getPaddingRight(), this.paddingBottom);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void a(g kernel) {
        // The current primaryColor is handed to the kernel at once, so a color set before this
        // call still reaches it.
        this.refreshKernel = kernel;
        this.refreshKernel.b(primaryColor);
    }

    /**
     * Offsets and pull percentages are ignored here; only state changes and the start and finish
     * calls alter the views.
     */
    @Override
    public void a(int offset) {

    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(float percent, int offset, int headerHeight) {

    }

    @Override
    public void b(float percent, int offset, int headerHeight) {

    }


    @Override
    public void a(h layout, int headerHeight) {
        // Tries, in order, the built-in progress drawable, then any Animatable drawable from XML,
        // then a view rotation to 36000 degrees over 100000 ms. That rotation is 100 turns in 100
        // s, or one turn per second.
        if (null != progressDrawable) {
            progressDrawable.start();
        } else {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else {
                progressView.animate().rotation(36000).setDuration(100000);
            }
        }
    }

    @Override
    public int a(boolean success) {
        // Stops whichever animation a(h, int) started; a plain drawable is turned back to 0 over
        // 300 ms. The view is then hidden and finishDuration is returned, which is 500 ms unless
        // srlFinishDuration is set.
        if (null != progressDrawable) {
            progressDrawable.stop();
        } else {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            } else {
                progressView.animate().rotation(0).setDuration(300);
            }
        }
        progressView.setVisibility(GONE);
        return finishDuration;
    }

    /**
     * 设置颜色主题
     */
    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        if (colors.length > 0) {
            // A bitmap background is left as is and primaryColor is not updated, but the drawables
            // are still tinted.
            if (!(getBackground() instanceof BitmapDrawable)) {
                setBackgroundColor(primaryColor = colors[0]);
                if (refreshKernel != null) {
                    refreshKernel.b(primaryColor);
                }
            }
            // With a single color the tint contrasts with it: 0xff666666 when the color is
            // 0xffffffff, and 0xffffffff for any other color.
            if (colors.length > 1) {
                applyPrimaryColor(colors[1]);
            } else {
                applyPrimaryColor(colors[0] == 0xffffffff ? 0xff666666 : 0xffffffff);
            }
        }
    }

    /**
     * Tints only the drawables built in init; drawables supplied through XML keep their own
     * colors. Returns this for chaining.
     */
    private ClassicsNoTitleHeader applyPrimaryColor(@ColorInt int color) {
        if (null != arrowDrawable) {
            arrowDrawable.a(new int[]{color});
        }
        if (null != progressDrawable) {
            progressDrawable.a(color);
        }

        return this;
    }

    @Override
    public void a(RefreshState newState) {
        // None and PullDownToRefresh show the arrow upright, ReleaseToRefresh turns it to 180
        // degrees, Refreshing swaps in the progress view, and Loading hides both. Any other state
        // leaves the views as they are.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                arrowView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
                progressView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                arrowView.animate().rotation(180);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                progressView.setVisibility(GONE);
                break;
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    /**
     * Visibility set on these views by a caller is overwritten by the next a(RefreshState) call
     * that reaches a handled state.
     */
    public ImageView getArrowView() {
        return arrowView;
    }

    public ImageView getProgressView() {
        return progressView;
    }
}
