// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// ViewGroup holding an optional header (a.e), the content and an optional footer (a.d). Pulling the
// content down past the header height at its top starts a refresh, pulling it up at its bottom
// starts a load more, and m() starts a refresh from code; each calls the listener and moves
// RefreshState. Setting a load-more listener turns load more on, unless the code has set it itself;
// y() ends a refresh and x() ends a load more. The header shows above the content while refreshing and the footer below it while
// loading; there is no animation.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.d;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.a;
import com.scwang.smartrefresh.layout.c.c;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class SmartRefreshLayout extends ViewGroup implements h {

    private e header;
    private d footer;
    private View content;
    private c refreshListener;
    private a loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean manualLoadMore;
    private RefreshState state = RefreshState.None;
    private int headerColor;
    private int footerColor;
    private float downY;
    private float dragY;
    private final int touchSlop;

    private final g kernel = new g() {
        @Override
        public g b(int color) {
            headerColor = color;
            invalidate();
            return this;
        }

        @Override
        public g c(int color) {
            footerColor = color;
            invalidate();
            return this;
        }
    };

    private final android.graphics.Paint paint = new android.graphics.Paint();

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Children that are headers or footers take those parts. With three children, plain first and
     * last views are wrapped as header and footer; the remaining view is the content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof e && header == null) {
                header = (e) child;
            } else if (child instanceof d && footer == null) {
                footer = (d) child;
            } else if (count == 3 && i == 0 && header == null) {
                header = new com.scwang.smartrefresh.layout.b.c(child);
            } else if (count == 3 && i == 2 && footer == null) {
                footer = new com.scwang.smartrefresh.layout.b.b(child);
            } else if (content == null) {
                content = child;
            }
        }
        if (header != null) {
            header.a(kernel);
        }
        if (footer != null) {
            footer.a(kernel);
        }
    }

    public RefreshState getState() {
        return state;
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout a(c listener) {
        refreshListener = listener;
        return this;
    }

    /** Sets the load more listener, which turns load more on unless the code has set it. */
    public SmartRefreshLayout a(a listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || !manualLoadMore;
        return this;
    }

    @Override
    public SmartRefreshLayout b(c listener) {
        return a(listener);
    }

    @Override
    public SmartRefreshLayout b(a listener) {
        return a(listener);
    }

    /** Enables or disables refresh. */
    public SmartRefreshLayout b(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Enables or disables load more. */
    public SmartRefreshLayout a(boolean enabled) {
        enableLoadMore = enabled;
        manualLoadMore = true;
        return this;
    }

    @Override
    public SmartRefreshLayout c(boolean enabled) {
        return a(enabled);
    }

    /** Turns off pulling to refresh, for screens that load once. */
    public SmartRefreshLayout g() {
        return b(false);
    }

    @Override
    public SmartRefreshLayout z() {
        return g();
    }

    /** Starts a refresh from code (autoRefresh); false when refresh is off or another one runs. */
    public boolean m() {
        if (!enableRefresh || state == RefreshState.Refreshing || state == RefreshState.Loading) {
            return false;
        }
        startRefresh();
        return true;
    }

    /** Ends a running refresh now. */
    public SmartRefreshLayout i() {
        if (state == RefreshState.Refreshing) {
            if (header != null) {
                header.a(true);
            }
            setState(RefreshState.None);
        }
        return this;
    }

    /** Ends a running refresh after the given delay in ms. */
    public SmartRefreshLayout b(int delayed) {
        if (delayed <= 0) {
            return i();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                i();
            }
        }, delayed);
        return this;
    }

    /** Ends a running load more now. */
    public SmartRefreshLayout j() {
        if (state == RefreshState.Loading) {
            if (footer != null) {
                footer.a(true);
            }
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout x() {
        return j();
    }

    @Override
    public SmartRefreshLayout y() {
        return i();
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.a(this, header.getView().getMeasuredHeight());
        }
        if (refreshListener != null) {
            refreshListener.b(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.a(this, footer.getView().getMeasuredHeight());
        }
        if (loadMoreListener != null) {
            loadMoreListener.a(this);
        }
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.a(newState);
        }
        if (footer != null) {
            footer.a(newState);
        }
        requestLayout();
        invalidate();
    }

    private int threshold(f part) {
        int height = part == null ? 0 : part.getView().getMeasuredHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private boolean busy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || busy() || content == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        return (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1))
                || (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragY = ev.getY() - downY;
                if (dragY > 0 && enableRefresh && !busy()) {
                    if (header != null) {
                        header.a(dragY / threshold(header), (int) dragY, threshold(header));
                    }
                    setState(dragY >= threshold(header)
                            ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (state == RefreshState.PullDownToRefresh) {
                    setState(RefreshState.None);
                } else if (!busy() && enableLoadMore && -dragY >= threshold(footer)) {
                    startLoadMore();
                }
                dragY = 0;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (header != null) {
            measurePart(header.getView(), exactWidth, height);
        }
        if (footer != null) {
            measurePart(footer.getView(), exactWidth, height);
        }
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private void measurePart(View view, int widthSpec, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
    }

    /** Shifts the content down by the header while refreshing and up by the footer while loading. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int headerHeight = header == null ? 0 : header.getView().getMeasuredHeight();
        int footerHeight = footer == null ? 0 : footer.getView().getMeasuredHeight();
        int offset = state == RefreshState.Refreshing ? headerHeight
                : state == RefreshState.Loading ? -footerHeight : 0;
        if (header != null) {
            header.getView().layout(0, offset - headerHeight, width, offset);
        }
        if (content != null) {
            content.layout(0, offset, width, offset + height);
        }
        if (footer != null) {
            footer.getView().layout(0, height + offset, width, height + offset + footerHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (header != null && headerColor != 0 && state == RefreshState.Refreshing) {
            paint.setColor(headerColor);
            View v = header.getView();
            canvas.drawRect(0, v.getTop(), getWidth(), v.getBottom(), paint);
        }
        if (footer != null && footerColor != 0 && state == RefreshState.Loading) {
            paint.setColor(footerColor);
            View v = footer.getView();
            canvas.drawRect(0, v.getTop(), getWidth(), v.getBottom(), paint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Child layout params: a is the background colour painted behind a header or footer, b its style. */
    public static class LayoutParams extends MarginLayoutParams {

        public int a = 0;
        public SpinnerStyle b = null;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
