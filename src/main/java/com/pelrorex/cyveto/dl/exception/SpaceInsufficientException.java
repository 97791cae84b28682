/*
 * Checked exception with an empty and a message constructor, so callers must catch or declare it.
 */
package com.pelrorex.cyveto.dl.exception;

/**
 * 空间不足
 */
public class SpaceInsufficientException extends Exception {

    public SpaceInsufficientException() {
    }

    public SpaceInsufficientException(String message) {
        super(message);
    }
}
