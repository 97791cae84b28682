/*
 * Receives the messages that WeakHandler forwards after checking its target is still usable.
 */
package com.cyveto.sports.common.handler;

import android.os.Message;

/**
 * description: Handler消息更新处理Fragment接口
 */
public interface IHandlerMessage {

    void handlerCallback(Message message);
}
