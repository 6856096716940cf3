/*
 * A bean holding one public text field, DOC_CODE, null until set.
 */
package com.branerix.android.eam.common.model;

public class R5DOCUMENTS {
    public String DOC_CODE;
}
