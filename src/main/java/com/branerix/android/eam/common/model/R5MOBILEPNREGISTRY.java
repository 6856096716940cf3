package com.branerix.android.eam.common.model;

/**
 * A device's registration for push notifications with the EAM server.
 */
public class R5MOBILEPNREGISTRY {
    public String MPN_APPID;
    public String MPN_DEVICEID;
    public String MPN_PLATFORM;
    public String MPN_TOKEN;
    public String MPN_USER;
}
