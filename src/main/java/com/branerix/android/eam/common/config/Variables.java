package com.branerix.android.eam.common.config;

/**
 * Values known only at run time, set while the application starts.
 */
public class Variables {
    // A 36-character UUID, kept in the default preferences under Constants.PREF_DEVICE_ID.
    public static String DEVICE_ID;
}
