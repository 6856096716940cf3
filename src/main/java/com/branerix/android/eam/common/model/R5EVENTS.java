/*
 * A bean of four public text fields, each null until assigned.
 */
package com.branerix.android.eam.common.model;

public class R5EVENTS {
    public String EVT_RSTATUS;
    public String EVT_STANDWORK;
    public String EVT_STANDWORK_DESC;
    public String EVT_PARENT;
}
