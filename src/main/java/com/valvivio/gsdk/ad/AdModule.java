/*
 * Process-wide singleton for state that the ad adapters share.
 */
package com.valvivio.gsdk.ad;

import java.util.HashMap;

/**
 * Holds state shared by the full-screen ad adapters: the error codes already reported to the
 * backend, so that each code is reported once per process.
 */
public class AdModule {
    private static final AdModule ourInstance = new AdModule();

    /**
     * Keyed by error code; a key that is present means that code has already been reported.
     */
    public HashMap<Integer, Boolean> fullScreenAdErrorList = new HashMap<Integer, Boolean>();

    private AdModule() {

    }

    public static AdModule getInstance() {
        return ourInstance;
    }
}
