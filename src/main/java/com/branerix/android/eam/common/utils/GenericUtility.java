package com.branerix.android.eam.common.utils;

import android.content.Context;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;

import java.util.Locale;

public class GenericUtility {
    private static Context applicationContext;

    public static boolean isEmptyString(String value) {
        return value == null || value.equals("");
    }

    /**
     * True for null and for text made only of spaces.
     */
    public static boolean isStringBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNumber(String value) {
        if (isStringBlank(value))
            return false;
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static boolean isStringEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * The value of R5INSTALL's row for the code in the user database, or "" when there is none.
     */
    public static String getInstallParameterValue(String code) {
        GridData data = new DBManager().getData("R5INSTALL", "INS_CODE = ?", new String[]{code});
        String value = data.fieldValues.isEmpty() ? null : data.getFieldAsString("INS_DESC", 0);
        return value == null ? "" : value;
    }

    /**
     * Rethrows the exception unchecked, keeping its message.
     */
    public static void throwException(Exception exception) {
        if (exception instanceof RuntimeException)
            throw (RuntimeException) exception;
        throw new RuntimeException(exception.getMessage(), exception);
    }

    /**
     * Pads the text with spaces on the right to the given width.
     */
    public static String padRight(String value, int width) {
        return String.format("%-" + width + "s", value);
    }

    /**
     * Each %@ in the format takes the next argument in turn.
     */
    public static String Format(String format, Object... args) {
        StringBuilder result = new StringBuilder();
        int start = 0;
        int argIndex = 0;
        int idx;
        while ((idx = format.indexOf("%@", start)) >= 0 && argIndex < args.length) {
            result.append(format, start, idx).append(args[argIndex++]);
            start = idx + 2;
        }
        return result.append(format.substring(start)).toString();
    }
}
