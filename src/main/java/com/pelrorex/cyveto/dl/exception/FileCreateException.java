/*
 * Checked exception with an empty and a message constructor; callers must catch or declare it.
 */
package com.pelrorex.cyveto.dl.exception;

/**
 * 文件创建失败
 */
public class FileCreateException extends Exception {

    public FileCreateException() {
    }

    public FileCreateException(String message) {
        super(message);
    }
}
