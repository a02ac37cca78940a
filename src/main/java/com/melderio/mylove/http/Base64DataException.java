package com.melderio.mylove.http;

import java.io.IOException;

/**
 * This exception is thrown when attempting to decode invalid Base64 data.
 */
public class Base64DataException extends IOException {

    /**
     * Extends IOException, so any caller catching IOException also catches these decode failures.
     */
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }

}
