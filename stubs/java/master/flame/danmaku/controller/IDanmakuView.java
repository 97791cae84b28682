// Stand-in for DanmakuFlameMaster's IDanmakuView: the calls the player's full-screen controls make on
// their danmaku view (master.flame.danmaku.ui.widget.DanmakuView here).
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setVisibility(int visibility);

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    void start();

    void clearDanmakusOnScreen();
}
