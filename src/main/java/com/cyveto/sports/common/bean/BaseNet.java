/*
 * Generic envelope for one server answer: errno holds the status code, message its text and data
 * the payload typed by DATA, and the setters let a JSON parser fill each field.
 */
package com.cyveto.sports.common.bean;

/**
 * 服务器返回的通用结构: {"errno": int, "message": string, "data": ...}
 */
public class BaseNet<DATA> {
    private int errno;
    private String message;
    private DATA data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DATA getData() {
        return data;
    }

    public void setData(DATA data) {
        this.data = data;
    }
}
