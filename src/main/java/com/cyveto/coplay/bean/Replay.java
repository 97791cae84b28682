package com.cyveto.coplay.bean;

import java.io.Serializable;

/**
 * Replay part of a stream. Nothing reads its contents; it is Serializable because the stream
 * that holds it is.
 */
public class Replay implements Serializable {
}
