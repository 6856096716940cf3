package com.branerix.android.eam.tablet;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.UUID;

/**
 * The application of every tablet build; each build's subclass sets its flags.
 */
public class EAMAndroidApplication extends Application {
    private final Session session = new Session();

    public Session getSession() {
        return session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GenericUtility.setApplicationContext(getApplicationContext());

        // The device id is made on the first start and read back on every later one.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String deviceId = settings.getString(Constants.PREF_DEVICE_ID, "");
        if (GenericUtility.isEmptyString(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            settings.edit().putString(Constants.PREF_DEVICE_ID, deviceId).commit();
        }
        Variables.DEVICE_ID = deviceId;
    }
}
