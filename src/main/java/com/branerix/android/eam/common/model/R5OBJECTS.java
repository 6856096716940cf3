package com.branerix.android.eam.common.model;

import com.branerix.android.eam.common.utils.GenericUtility;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * An equipment record; also the bean of positions, systems and locations.
 */
public class R5OBJECTS {
    // The value the web service gives an empty element.
    private static final String EMPTY_ELEMENT = "anyType{}";

    public String OBJ_CODE;
    public String OBJ_DESC;
    public String OBJ_ORG;
    // VMRS code as the device shows it, system-assembly-component, e.g. 013-001-001
    public String OBJ_VMRSCODE;
    public String OBJ_VMRSSYSTEM;
    public String OBJ_VMRSASSEMBLY;
    public String OBJ_VMRSCOMPONENT;
    public String OBJ_PARENT;
    public String OBJ_PARENT_ORG;
    // Custom field values by property code
    public HashMap<String, String> ENTITYCUSTOMFIELDS = new HashMap<String, String>();

    /**
     * The server takes the VMRS system, assembly and component codes apart.
     */
    public void setVMRSCodesForServerUpload() {
        if (isEmptyValue(OBJ_VMRSCODE))
            return;
        String[] parts = OBJ_VMRSCODE.split("-", 3);
        OBJ_VMRSSYSTEM = parts[0];
        OBJ_VMRSASSEMBLY = parts.length > 1 ? parts[1] : null;
        OBJ_VMRSCOMPONENT = parts.length > 2 ? parts[2] : null;
    }

    /**
     * A parent is sent with its organization, the object's own when none is given; no parent, no
     * organization.
     */
    public void setHierarchyFieldsForServerUpload() {
        if (isEmptyValue(OBJ_PARENT))
            OBJ_PARENT_ORG = null;
        else if (isEmptyValue(OBJ_PARENT_ORG))
            OBJ_PARENT_ORG = OBJ_ORG;
    }

    /**
     * Blank values and the empty-element marker are sent as null.
     */
    public void cleanUpFields() {
        try {
            for (Field field : getClass().getFields())
                if (field.getType() == String.class && isEmptyValue((String) field.get(this)))
                    field.set(this, null);
        } catch (IllegalAccessException ex) {
            GenericUtility.throwException(ex);
        }
    }

    /**
     * Custom fields without a value are not sent.
     */
    public void cleanUpEntityCustomFields() {
        ENTITYCUSTOMFIELDS.values().removeIf(R5OBJECTS::isEmptyValue);
    }

    private static boolean isEmptyValue(String value) {
        return GenericUtility.isStringBlank(value) || value.contains(EMPTY_ELEMENT);
    }
}
