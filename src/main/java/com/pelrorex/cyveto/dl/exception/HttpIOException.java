/*
 * IOException subclass with an optional message, so any handler that catches IOException also
 * catches it.
 */
package com.pelrorex.cyveto.dl.exception;

import java.io.IOException;

/**
 * Http流出错
 */
public class HttpIOException extends IOException {

    public HttpIOException() {
    }

    public HttpIOException(String message) {
        super(message);
    }
}
