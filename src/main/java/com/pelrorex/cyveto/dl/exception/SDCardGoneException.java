/*
 * Checked exception with an empty and a message constructor; callers must catch or declare it.
 */
package com.pelrorex.cyveto.dl.exception;

/**
 * SD卡找不到
 */
public class SDCardGoneException extends Exception {

    public SDCardGoneException() {
    }

    public SDCardGoneException(String message) {
        super(message);
    }
}
