package com.zendeto.androidlelibrary;

/**
 * Result of one request. Status 0 means no HTTP reply came; the exception is set only when the
 * request itself failed, never for an HTTP error status.
 */
public class HttpModel {

    private int statusCode;
    private String response;
    private Exception exception;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
