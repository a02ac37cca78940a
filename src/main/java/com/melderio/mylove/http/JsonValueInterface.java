/*
 * Contract for values that supply their own JSON-escaped form as raw bytes.
 */
package com.melderio.mylove.http;

public interface JsonValueInterface {
    byte[] getEscapedJsonValue();
}
