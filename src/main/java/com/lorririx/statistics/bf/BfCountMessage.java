package com.lorririx.statistics.bf;

/**
 * One stored upload: its row id, the full upload URL (msg) and how many times its upload failed
 * (exception).
 */
public class BfCountMessage {
    private long id;
    private String msg;
    private long exception;

    public BfCountMessage(long id, String msg, long exception) {
        this.id = id;
        this.msg = msg;
        this.exception = exception;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public long getException() {
        return exception;
    }

    public void addException() {
        exception++;
    }
}
