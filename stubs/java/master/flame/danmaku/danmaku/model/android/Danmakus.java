// Stand-in for DanmakuFlameMaster's Danmakus: the comment set; the app only makes empty ones.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
