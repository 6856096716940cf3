/*
 * Sends a Query carrying one R5MOBILEPNREGISTRY model to a local EamServer and checks the response
 * in connected mode, disconnected mode and with the server stopped. run points the app at the
 * server through the default shared preferences, starts the query, then pumps the main looper
 * until the delegate has fired. The delegate asserts that it is called on the main thread, so the
 * result must be posted back to the UI thread.
 */
package com.branerix.android.eam.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.model.R5MOBILEPNREGISTRY;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import eamserver.EamServer;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    private static QueryResponse run(ConnectionMode mode, String serverUrl) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREF_SERVER_URL, serverUrl).commit();
        // Collects answers from the delegate; the polling loop ends as soon as one arrives.
        List<QueryResponse> answers = new ArrayList<>();
        Query query = new Query();
        query.delegate = response -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            answers.add(response);
        };
        query.connectionMode = mode;
        R5MOBILEPNREGISTRY model = new R5MOBILEPNREGISTRY();
        // The token contains markup characters, and the stored record must return them unchanged.
        model.MPN_TOKEN = "a<b&c";
        query.addModel(model);
        query.execute();
        // Waits up to 100 rounds of 50 ms (5 seconds), idling the main looper each round so that a
        // posted answer is delivered.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no answer came within 5 seconds this throws IndexOutOfBoundsException, which fails
        // the test.
        return answers.get(0);
    }

    @Test
    public void answersComeBackOnTheUiThread() throws Exception {
        // Port 0 lets the operating system pick a free port, which is then read back to build the
        // URL.
        HttpServer server = EamServer.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            QueryResponse stored = run(ConnectionMode.ConnectedMode, url);
            assertTrue(stored.success);
            assertEquals("a<b&c", stored.record.get("MPN_TOKEN"));

            // Disconnected mode must report failure even while the server is up.
            assertFalse(run(ConnectionMode.DisconnectedMode, url).success);
        } finally {
            server.stop(0);
        }
        // Once the server is stopped, the same URL is unreachable, and the failure must carry a
        // non-empty error text.
        QueryResponse unreachable = run(ConnectionMode.ConnectedMode, url);
        assertFalse(unreachable.success);
        assertFalse(unreachable.error.isEmpty());
    }
}
