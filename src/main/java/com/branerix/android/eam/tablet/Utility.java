package com.branerix.android.eam.tablet;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.tablet.activity.EAMBaseActivity;

import java.io.IOException;
import java.util.List;

public class Utility {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    // The activity in front; each EAMBaseActivity sets itself here.
    public static EAMBaseActivity currentActivity;

    public static Session getSession() {
        return ((EAMAndroidApplication) GenericUtility.getApplicationContext()).getSession();
    }

    /**
     * True when the Google Play services package is installed.
     */
    public static boolean googlePlayServiceAvailable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * The geocoder's first match for the name, or null when it finds none or cannot answer.
     */
    public static Address searchLocationByName(String name) {
        try {
            List<Address> found = new Geocoder(GenericUtility.getApplicationContext(),
                    GenericUtility.getDefaultLocale()).getFromLocationName(name, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException ex) {
            Logger.printStackTrace(ex);
            return null;
        }
    }
}
