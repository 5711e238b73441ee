/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.vellenia.blelibrary.exception;

public class SjtyException extends RuntimeException {
    public SjtyException(String message) {
        super(message);
    }
}
