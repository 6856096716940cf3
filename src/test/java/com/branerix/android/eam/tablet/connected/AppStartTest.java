/*
 * Boots the application class from the manifest and checks its startup state: connected mode, a
 * 36-character device id, and an application context and session that are set. Calling onCreate a
 * second time must keep the device id, so the id is not regenerated on every start.
 */
package com.branerix.android.eam.tablet.connected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsInConnectedModeWithDeviceId() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EAMAndroidConnectedApplication);
        assertEquals(ConnectionMode.ConnectedMode, Flags.CONNECTIONMODE);
        // 36 characters is the length of a UUID written in its hyphenated text form.
        assertEquals(36, Variables.DEVICE_ID.length());
        assertNotNull(GenericUtility.getApplicationContext());
        assertNotNull(Utility.getSession());

        // Saves the id before the second onCreate so it can be compared afterwards.
        String deviceId = Variables.DEVICE_ID;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(deviceId, Variables.DEVICE_ID);
    }
}
