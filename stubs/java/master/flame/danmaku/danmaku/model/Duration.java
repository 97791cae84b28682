// Stand-in for DanmakuFlameMaster's Duration: how long a comment stays on screen, in ms.
package master.flame.danmaku.danmaku.model;

public class Duration {
    private final long value;

    public Duration(long value) {
        this.value = value;
    }
}
