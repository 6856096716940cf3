/*
 * Checks RegisterDeviceFCM's push registration under Robolectric against the EamServer stub, which
 * records each SOAP registration it receives in its static RECORDS map. Before each test a server
 * is started on a free loopback port, the app's server URL preference is pointed at it, an
 * EAMBaseActivity is built and a user is logged in. Each test then calls registerPushNotificatoin
 * and inspects RECORDS and the "ANDROID" preference. The result does not arrive at once, so tests
 * idle the main looper, where the Task stub posts its success callback, and sleep between checks.
 */
package com.branerix.android.eam.tablet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.tablet.Utility;
import com.branerix.android.eam.tablet.activity.EAMBaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import eamserver.EamServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceFCMTest {
    private HttpServer server;
    private SharedPreferences settings;
    private EAMBaseActivity activity;

    @Before
    public void startServer() throws Exception {
        // RECORDS is static and outlives each test in the same JVM, so it is cleared here or an
        // earlier test's record would make the count check fail.
        EamServer.RECORDS.clear();
        // Port 0 lets the system choose a free port, and the line below reads the chosen one back
        // into the URL.
        server = EamServer.start(0);
        settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the URL is in place before the activity is built.
        settings.edit().putString(Constants.PREF_SERVER_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        activity = Robolectric.buildActivity(EAMBaseActivity.class).setup().get();
        // This user name is what the first test expects to arrive as MPN_USER.
        Utility.getSession().setLogInUser(new User("JSMITH", "TECH"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 seconds, and stops as soon as a record
     * arrives. It then requires exactly one record, so a second registration under another app or
     * device key also fails the test.
     */
    private Map<String, String> awaitRegistration() throws InterruptedException {
        for (int i = 0; i < 100 && EamServer.RECORDS.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, EamServer.RECORDS.size());
        return EamServer.RECORDS.values().iterator().next();
    }

    @Test
    public void storedTokenIsRegisteredWithEam() throws Exception {
        // No Play services package is installed here, so this test expects an already stored token
        // to be sent as it is.
        settings.edit().putString("ANDROID", "stored-token").commit();

        new RegisterDeviceFCM(activity).registerPushNotificatoin();

        Map<String, String> record = awaitRegistration();
        assertEquals("AndroidConnected", record.get("MPN_APPID"));
        // The test expects the sent device id to be the first 30 characters of DEVICE_ID.
        assertEquals(Variables.DEVICE_ID.substring(0, 30), record.get("MPN_DEVICEID"));
        assertEquals("ANDROID", record.get("MPN_PLATFORM"));
        assertEquals("stored-token", record.get("MPN_TOKEN"));
        assertEquals("JSMITH", record.get("MPN_USER"));
    }

    @Test
    public void withPlayServicesANewTokenIsFetchedStoredAndRegistered() throws Exception {
        // Installing a package under this name in the shadow package manager makes Play services
        // appear present. The token then comes from the FirebaseInstanceId stub as a random UUID
        // without dashes.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        new RegisterDeviceFCM(activity).registerPushNotificatoin();

        Map<String, String> record = awaitRegistration();
        String token = settings.getString("ANDROID", "");
        assertFalse(token.isEmpty());
        assertEquals(token, record.get("MPN_TOKEN"));
    }

    @Test
    public void withoutPlayServicesNothingIsFetchedOrSent() throws Exception {
        new RegisterDeviceFCM(activity).registerPushNotificatoin();

        // A test that expects nothing to arrive has no event to poll for, so it idles once and
        // waits a fixed 300 ms.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertFalse(settings.contains("ANDROID"));
        assertTrue(EamServer.RECORDS.isEmpty());
    }
}
