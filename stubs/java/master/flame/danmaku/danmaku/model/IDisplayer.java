// Stand-in for DanmakuFlameMaster's IDisplayer: only the text style constant the app picks.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 2;
}
