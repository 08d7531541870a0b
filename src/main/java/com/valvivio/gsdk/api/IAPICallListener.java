/*
 * BasicAPI.post calls exactly one of these per request, on its worker thread, and calls neither
 * when the listener is null.
 */
package com.valvivio.gsdk.api;

/**
 * Answer of a backend call: onSuccess for code 0, onFail with the server's code and message, or
 * with a negative code when the request or its answer failed.
 */
public interface IAPICallListener {
    void onSuccess(APIResponse response);

    void onFail(int code, String message);
}
