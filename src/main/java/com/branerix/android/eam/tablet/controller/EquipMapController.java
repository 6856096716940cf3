/*
 * Turns a grid of equipment rows into map markers and drives the map view through notifications.
 * setEquipMarkers shows the progress indicator and starts EquipMarkerListTask, which builds
 * parallel lists in the background and, when it completes, passes them to AddMarkers. AddMarkers
 * hides the progress, keeps the locations and codes, and notifies listeners with
 * NotificationType.AddMarkers. refreshMap searches those kept lists, so it can find an equipment
 * only after a marker load has finished; before that it notifies with index -1.
 */
package com.branerix.android.eam.tablet.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.Utility;
import com.branerix.android.eam.tablet.activity.EAMBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EquipMapController extends EAMBaseController {

	/**
	 * Passed to notify so that listeners can tell which payload keys to read: the five lists for
	 * AddMarkers, or EquipAddr and EquipIndex for refreshMap.
	 */
	public enum NotificationType {
		AddMarkers, refreshMap;
	}

	/**
	 * Kept in step with mEquipNums, so an index found in one list addresses the same equipment in
	 * the other.
	 */
	private List<Address> mEquipLatLons;
	private List<String> mEquipNums;

	public void setEquipMarkers(GridData equipData) {

		Utility.currentActivity.showHideProgress(true);
		new EquipMarkerListTask(Utility.currentActivity)
				.execute(equipData);

	}

	/**
	 * The five lists are parallel: index i in each describes the same equipment.
	 */
	private void AddMarkers(List<Address> equipLatLons,
			List<String> equipAddresses, List<String> equipNums,
			List<String> equipDescs, List<String> equipOrgs) {

		Utility.currentActivity.showHideProgress(false);

		// Only the locations and codes are kept, because refreshMap needs nothing else.
		mEquipLatLons = equipLatLons;
		mEquipNums = equipNums;

		HashMap<String, Object> obj_reqParam = new HashMap<String, Object>();
		obj_reqParam.put("EquipLatLons", equipLatLons);
		obj_reqParam.put("EquipAddrs", equipAddresses);
		obj_reqParam.put("EquipNums", equipNums);
		obj_reqParam.put("EquipDescs", equipDescs);
		obj_reqParam.put("EquipOrgs", equipOrgs);

		notify(obj_reqParam, NotificationType.AddMarkers);
	}

	public void getDirection_SelEquip_wLatLon(String lat, String lon) {

		// Opens driving directions to the given point. The component pins the intent to the maps
		// app, so startActivity depends on that app being installed.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
				.parse("http://maps.google.com/maps?f=d&daddr=" + lat + ","
						+ lon));
		intent.setComponent(new ComponentName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity"));
		Utility.currentActivity.startActivity(intent);
	}

	public void refreshMap(String equipNum) {
		// Stays -1 when no markers are loaded yet, when equipNum is blank, or when the code is not
		// in the list.
		Integer equipIndex = -1;

		if (mEquipNums != null && !GenericUtility.isStringBlank(equipNum))
			equipIndex = mEquipNums.indexOf(equipNum);

		HashMap<String, Object> obj_reqParam = new HashMap<String, Object>();

		// Suppose mEquipNums is ["P1","P2"]: refreshMap("P2") sends index 1 with the address
		// stored at mEquipLatLons index 1, while refreshMap("P9") sends a null address with index
		// -1.
		if (equipIndex != -1) {
			Address addr = mEquipLatLons.get(equipIndex);
			obj_reqParam.put("EquipAddr", addr);
			obj_reqParam.put("EquipIndex", equipIndex);
		} else {
			obj_reqParam.put("EquipAddr", null);
			obj_reqParam.put("EquipIndex", -1);
		}

		notify(obj_reqParam, NotificationType.refreshMap);

	}

	/**
	 * Expects code, description and organization at positions 0, 1 and 2, so the array needs at
	 * least three entries.
	 */
	public void setModel(String[] lookupResponseArray) {
		R5OBJECTS equip = new R5OBJECTS();
		equip.OBJ_CODE = lookupResponseArray[0];
		equip.OBJ_DESC = lookupResponseArray[1];
		equip.OBJ_ORG = lookupResponseArray[2];

		Utility.currentActivity.getApp().getSession().setR5objects(equip);
	}

	@Override
	public RecordData getRecordData() {
		return null;
	}

	protected class EquipMarkerListTask extends
			AsyncTask<GridData, Void, String> {

		private final EAMBaseActivity activity;
		private List<Address> addrs;
		private List<String> strAddrs;
		private List<String> strEquipNums;
		private List<String> strEquipDescs;
		private List<String> strEquipOrgs;

		public EquipMarkerListTask(Activity activity) {
			this.activity = (EAMBaseActivity) activity;
		}

		@Override
		protected String doInBackground(GridData... params) {

			GridData equipData = params[0];
			addrs = new ArrayList<Address>();
			strAddrs = new ArrayList<String>();
			strEquipNums = new ArrayList<String>();
			strEquipDescs = new ArrayList<String>();
			strEquipOrgs = new ArrayList<String>();

			try {
				// A row that has neither usable coordinates nor a usable address is dropped. The
				// lists can therefore be shorter than the grid, and their indices do not follow
				// grid row numbers.
				for (int i = 0; i < equipData.fieldValues.size(); i++) {
					String streetAddr = equipData.getFieldAsString(
							"OBJ_ADDRESS", i);
					String sLon = equipData
							.getFieldAsString("OBJ_XCOORDINATE", i);
					String sLat = equipData
							.getFieldAsString("OBJ_YCOORDINATE", i);
					// X is read as longitude and Y as latitude. For example, X "4.35" and Y
					// "50.85" give latitude 50.85 and longitude 4.35.
					if (GenericUtility.isNumber(sLon)
							&& GenericUtility.isNumber(sLat)) {
						// coordinates are present; skip the (0, 0) placeholder
						double dLon = Double.parseDouble(sLon);
						double dLat = Double.parseDouble(sLat);
						// A row whose coordinates are both zero is dropped outright; its street
						// address is not tried instead.
						if (!(dLon == 0 && dLat == 0)) {
							Address newaddr = new Address(
									GenericUtility.getDefaultLocale());
							newaddr.setLatitude(dLat);
							newaddr.setLongitude(dLon);
							addrs.add(newaddr);
							strAddrs.add(streetAddr);
							strEquipNums.add(equipData.getFieldAsString(
									"OBJ_CODE", i));
							strEquipDescs.add(equipData.getFieldAsString(
									"OBJ_DESC", i));
							strEquipOrgs.add(equipData.getFieldAsString(
									"OBJ_ORG", i));
						}
					} else if (!GenericUtility.isStringBlank(streetAddr)
							&& !streetAddr.contains("anyType{}")) {
						// no coordinates; look the street address up instead
						Address newaddr = Utility
								.searchLocationByName(streetAddr);
						addrs.add(newaddr);
						strAddrs.add(streetAddr);
						strEquipNums.add(equipData.getFieldAsString("OBJ_CODE",
								i));
						strEquipDescs.add(equipData.getFieldAsString(
								"OBJ_DESC", i));
						strEquipOrgs.add(equipData
								.getFieldAsString("OBJ_ORG", i));
					}
				}
			} catch (Exception ex) {
				// After an exception the loop stops, but onPostExecute still runs and passes on
				// whatever rows were collected up to that point.
				activity.showHideProgress(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String success) {

			AddMarkers(addrs, strAddrs, strEquipNums, strEquipDescs,
					strEquipOrgs);

		}
	}

}
