package com.branerix.android.eam.common.config;

import com.branerix.android.eam.common.service.ConnectionMode;

/**
 * Build-wide switches, set by the application class of each build before anything reads them.
 */
public class Flags {
    public static ConnectionMode CONNECTIONMODE;
    // This is the tablet build.
    public static boolean ISPHONEAPP = false;
}
