package com.branerix.android.eam.common.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows read from the database as text, with their column names.
 */
public class GridData {
    public String[] fieldName = new String[0];
    public List<String[]> fieldValues = new ArrayList<String[]>();
    public boolean moreData = false;
    // Blob values, kept apart from the text rows under "column#row".
    public HashMap<String, byte[]> blobValues = new HashMap<String, byte[]>();

    public void addRowToGrid(String[] row) {
        fieldValues.add(row);
    }

    /**
     * The value of the named column, whatever its case, in the given row; null when no such column.
     */
    public String getFieldAsString(String column, int row) {
        int index = getFieldIndex(column);
        return index < 0 ? null : fieldValues.get(row)[index];
    }

    public void setFieldAsBlob(String column, int row, byte[] value) {
        blobValues.put(column.toUpperCase() + "#" + row, value);
    }

    private int getFieldIndex(String column) {
        for (int index = 0; index < fieldName.length; index++)
            if (fieldName[index].equalsIgnoreCase(column))
                return index;
        return -1;
    }
}
