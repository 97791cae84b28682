// Stand-in for DanmakuFlameMaster's DanmakuTimer: the drawing clock handed to DrawHandler.Callback.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
