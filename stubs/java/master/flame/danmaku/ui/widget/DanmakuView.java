// Stand-in for DanmakuFlameMaster's DanmakuView: a plain view that takes its parsed comments on prepare,
// reports prepared to its callback, and draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private DrawHandler.Callback callback;
    private IDanmakus danmakus;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakus = parser.getDanmakus();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Does nothing in this stub, unlike DanmakuFlameMaster, where start begins drawing the
     * prepared comments; prepared still reaches the callback through prepare.
     */
    @Override
    public void start() {
    }

    @Override
    public void clearDanmakusOnScreen() {
        invalidate();
    }
}
