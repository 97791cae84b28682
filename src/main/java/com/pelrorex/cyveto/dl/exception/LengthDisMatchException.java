/*
 * Checked exception with an empty and a message constructor, so callers must catch or declare it.
 */
package com.pelrorex.cyveto.dl.exception;

/**
 * 下载大小和文件实际大小不匹配
 */
public class LengthDisMatchException extends Exception {

    public LengthDisMatchException() {
    }

    public LengthDisMatchException(String message) {
        super(message);
    }
}
