/*
 * Plain settings holder: the channel defaults to empty, debug to off, and the hosts to null.
 */
package com.valvivio.gsdk;

/**
 * What the game hands to LWSDK.init: its channel, the debug flag and the backend hosts.
 */
public class InitParam {
    public String chn = "";
    public boolean debug = false;
    public String host;
    public String debugHost;
    public String resourceHost;
}
