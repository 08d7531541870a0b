/*
 * Holds one switch, debug, which stays off unless the game sets it.
 */
package com.valvivio.gsdk;

/**
 * What the game hands to AdManager.init.
 */
public class AdInitParam {
    public boolean debug = false;
}
