/*
 * Generic server envelope with read-only getters; each subclass fixes T, the type its data field
 * is read as.
 */
package com.vellenia.SHMask.bean.http;

/**
 * A server answer: {status, message, data}.
 */
public class BaseBeanArrary<T> {
    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
