/*
 * Describes a failed request: its HTTP status, a numeric code, a local message, and what the
 * server sent back, either as a parsed object or as the raw OkHttp body. getMessage picks the text
 * shown to the user, and toString and getMessageForLog both build on it.
 */
package com.alvirix.apps.android.model;

import okhttp3.ResponseBody;

public class Error {

    private static final String TAG = Error.class.getSimpleName();

    public Error() {

    }

    private int code = 0;

    private int httpCode = 0;
    private String message;
    private Object serverMessage;
    private ResponseBody serverResponse;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setServerResponse(ResponseBody responseBody) {
        this.serverResponse = responseBody;
    }

    public ResponseBody getServerResponse() {
        return serverResponse;
    }

    public void setServerMessage(Object serverMessage) {
        this.serverMessage = serverMessage;
    }

    public Object getServerMessage() {
        return this.serverMessage;
    }

    public String getMessage() {
        // A server message wins only when it is a String. Any other object, such as a parsed map,
        // is skipped, and the status code decides instead.
        if (this.serverMessage != null && this.serverMessage instanceof String) {
            return this.serverMessage.toString();
        }

        // Only these seven statuses have fixed texts. Any other code, including the default 0,
        // falls through to the local message.
        switch (this.httpCode) {
            case 401:
                return "Unable to authorize with server. Please re-login or contact our Customer Support.";
            case 409:
                return "Conflict.";
            case 422:
                return "You must fill all required fields.";
            case 403:
                return "You are not allowed to access this resource.";
            case 404:
                return "The resource you requested could not be found.";
            case 500:
                return "Internal Server Error. Please try again later or contact our Customer Support.";
            case 503:
                return "Server is under maintenance. Please try again later.";
        }

        // If no local message was set, a generic retry text is the last resort.
        if (this.message != null) return this.message;

        return "Request failed. Please try again later.";
    }

    /**
     * Prefixes the status to the chosen text. For example, httpCode 404 with no String server
     * message gives "404 The resource you requested could not be found.".
     */
    public String getMessageForLog() {
        return this.getHttpCode() + " " + this.getMessage();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
