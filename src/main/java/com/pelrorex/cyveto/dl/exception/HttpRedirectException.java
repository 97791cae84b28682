/*
 * Checked exception with an empty and a message constructor; callers must catch or declare it.
 */
package com.pelrorex.cyveto.dl.exception;

/**
 * Http重定向失败
 */
public class HttpRedirectException extends Exception {

    public HttpRedirectException() {
    }

    public HttpRedirectException(String message) {
        super(message);
    }
}
