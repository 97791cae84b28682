// Stand-in for DanmakuFlameMaster's BaseDanmaku: one comment on screen; only the type constants the app
// configures.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;
}
