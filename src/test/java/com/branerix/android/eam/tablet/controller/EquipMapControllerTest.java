/*
 * Drives EquipMapController inside a started EAMBaseActivity and records every notification sent
 * to its listener. setEquipMarkers turns R5OBJECTS rows into one marker payload asynchronously
 * while a progress dialog is shown. refreshMap picks one marker by equipment code, a directions
 * request starts a maps Intent, and setModel puts the chosen equipment into the session.
 */
package com.branerix.android.eam.tablet.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.tablet.activity.EAMBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EquipMapControllerTest {
    private final EquipMapController controller = new EquipMapController();
    /**
     * payloads and types are parallel: index n holds the nth notification's payload and its type.
     */
    private final List<HashMap<String, Object>> payloads = new ArrayList<>();
    private final List<Enum<?>> types = new ArrayList<>();
    private EAMBaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EAMBaseActivity.class).setup().get();
        controller.addListener((payload, type) -> {
            payloads.add(payload);
            types.add(type);
        });
    }

    @After
    public void tearDown() {
        new DBManager().closeConnection();
    }

    @Test
    public void equipmentRowsBecomeMarkers() throws Exception {
        DBManager db = new DBManager();
        // Of the five rows, two have coordinates, one has only a street address, one sits at 0,0
        // and one has the empty marker "anyType{}" as its address.
        db.executeNonQuery("insert into R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_DESC, OBJ_XCOORDINATE, OBJ_YCOORDINATE, OBJ_ADDRESS) values "
                + "('P-101', 'ORG1', 'Pump 101', 2.2945, 48.8584, null), ('P-102', 'ORG1', 'Pump 102', -0.1276, 51.5072, null), "
                + "('P-103', 'ORG1', 'Pump 103', null, null, '1 Main Street, Springfield'), ('P-104', 'ORG1', 'Pump 104', 0, 0, null), "
                + "('P-105', 'ORG1', 'Pump 105', null, null, 'anyType{}')");

        controller.setEquipMarkers(db.getData("select * from R5OBJECTS order by OBJ_CODE"));
        // The progress dialog is up while markers are being built and must be gone afterwards.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Polls up to 400 rounds of 100 ms, idling the main looper so that the posted notification
        // is delivered.
        for (int i = 0; i < 400 && payloads.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(EquipMapController.NotificationType.AddMarkers, types.get(0));
        HashMap<String, Object> markers = payloads.get(0);
        // Only P-101 to P-103 become markers; the 0,0 row and the "anyType{}" row are dropped.
        assertEquals(List.of("P-101", "P-102", "P-103"), markers.get("EquipNums"));
        assertEquals(List.of("Pump 101", "Pump 102", "Pump 103"), markers.get("EquipDescs"));
        assertEquals(List.of("ORG1", "ORG1", "ORG1"), markers.get("EquipOrgs"));
        assertEquals(3, ((List<?>) markers.get("EquipAddrs")).size());
        List<?> addresses = (List<?>) markers.get("EquipLatLons");
        // OBJ_YCOORDINATE becomes the latitude and OBJ_XCOORDINATE the longitude.
        Address p101 = (Address) addresses.get(0);
        assertEquals(48.8584, p101.getLatitude(), 1e-9);
        assertEquals(2.2945, p101.getLongitude(), 1e-9);
        // The address-only row gets a null location, which keeps every list aligned by index.
        assertNull(addresses.get(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The index is a position in the marker list, so P-102 is 1; an unknown code or a blank
        // one gives -1 and a null address.
        controller.refreshMap("P-102");
        assertEquals(1, payloads.get(1).get("EquipIndex"));
        assertEquals(51.5072, ((Address) payloads.get(1).get("EquipAddr")).getLatitude(), 1e-9);
        controller.refreshMap("P-999");
        assertEquals(-1, payloads.get(2).get("EquipIndex"));
        assertNull(payloads.get(2).get("EquipAddr"));
        controller.refreshMap(" ");
        assertEquals(-1, payloads.get(3).get("EquipIndex"));
        assertEquals(EquipMapController.NotificationType.refreshMap, types.get(3));
    }

    @Test
    public void directionsOpenTheMapsApp() {
        // Latitude then longitude become the daddr destination of the maps URL.
        controller.getDirection_SelEquip_wLatLon("48.8584", "2.2945");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://maps.google.com/maps?f=d&daddr=48.8584,2.2945"), started.getData());
    }

    @Test
    public void chosenEquipmentGoesIntoTheSession() {
        // The array order is code, description, organisation.
        controller.setModel(new String[]{"P-101", "Pump", "ORG1"});
        R5OBJECTS chosen = activity.getApp().getSession().getR5objects();
        assertEquals("P-101", chosen.OBJ_CODE);
        assertEquals("Pump", chosen.OBJ_DESC);
        assertEquals("ORG1", chosen.OBJ_ORG);
    }
}
