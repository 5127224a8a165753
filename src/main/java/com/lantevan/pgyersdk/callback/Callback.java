/*
 * Receives the outcome of an HTTP request: the response body or the exception.
 */
package com.lantevan.pgyersdk.callback;

/**
 * Url request callback
 */
public interface Callback {
    void onSuccess(String res);
    void onFailure(Exception e);
}
