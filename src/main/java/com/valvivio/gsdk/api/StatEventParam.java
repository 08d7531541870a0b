/*
 * Mutable holder read by BasicAPI.reportEvent, which puts each field into one JSON event.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * One statistics event: its action, its time in epoch seconds and extra fields.
 */
public class StatEventParam {
    public String action;
    public long timestamp;
    public JSONObject ext;
}
