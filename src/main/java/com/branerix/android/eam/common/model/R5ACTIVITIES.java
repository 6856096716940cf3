/*
 * A bean of three public text fields, each null until assigned.
 */
package com.branerix.android.eam.common.model;

public class R5ACTIVITIES {
    public String ACT_MATLIST;
    public String ACT_MATLISTREV;
    public String ACT_CONFIRMDELETE;
}
