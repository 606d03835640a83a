package com.zalladex.grammarlib.net.msg;

/**
 * The server's answer to a refused request.
 */
public class ErrorResponse extends AbstractResponse {
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }
}
