/*
 * Plain holder that BasicAPI.post builds for each answer; the constructor fills its public fields.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * What the backend answered: code 0 is success; data may be null.
 */
public class APIResponse {
    public int code;
    public String msg;
    public JSONObject data;

    public APIResponse(int code, String msg, JSONObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
