/*
 * Holds the body, headers and status code of one HTTP response page. AppSyncAdapter receives lists
 * of these from SyncRequest and hands them to the model classes.
 */
package com.sydetro.yopropongo.networking.responses;

import java.util.Hashtable;
import java.util.List;

public class PageResponse {
    /**
     * The defaults mean an unset page reads as an empty body, no headers and status 0 rather than
     * null.
     */
    private String body = "";
    private Hashtable<String, List<String>> headers = new Hashtable<>();
    private int statusCode = 0;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Hashtable<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Hashtable<String, List<String>> headers) {
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The Hashtable lookup matches the key exactly, including case.
     */
    public boolean containsHeader(String key) {
        return headers.containsKey(key);
    }

    /**
     * Several values are joined with ", ", so ["a", "b"] yields "a, b"; a single value is returned
     * as is, and a missing key gives "".
     */
    public String getValueFromHeader(String key) {
        String value = "";
        List<String> values = headers.get(key);
        if (values != null) {
            if (values.size() > 1) {
                for (int i = 0; i < values.size(); i++) {
                    value += values.get(i);
                    if (i != values.size() - 1)
                        value += ", ";
                }
            }
            else {
                value = headers.get(key).get(0);
            }
        }
        return value;
    }
}
