/*
 * Registers this device for push notifications in two stages. First it gets an FCM token and
 * caches it in the default shared preferences. Then it sends the token, with user, device and app
 * identifiers, to the EAM server as an R5MOBILEPNREGISTRY record through a connected-mode Query.
 * registerPushNotificatoin is the entry point: a cached token skips straight to the server step.
 * Otherwise the token is fetched asynchronously, and the server step runs from the success
 * callback on the UI thread. Utility.currentActivity must be set, because it scopes the listener
 * and supplies the UI thread.
 */
package com.branerix.android.eam.tablet.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5MOBILEPNREGISTRY;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.tablet.Utility;

public class RegisterDeviceFCM implements QueryEventHandler {
    private static final String TAG = "AndroidPushNotification";
    private static final String GOOGLE_PUSH_PLATFORM_ID = "ANDROID";
    private final Context mContext;
    private String mRegId;
    /**
     * Also serves as the preferences key, so the cached token is stored under "ANDROID".
     */
    private final String mPushPlatformID;

    public RegisterDeviceFCM(Context context) {
        mContext = context;
        mPushPlatformID = GOOGLE_PUSH_PLATFORM_ID;
        Logger.log("Push Notification Provider & Platform:", GOOGLE_PUSH_PLATFORM_ID);
    }

    /**
     * A cached token is re-sent to the server on every call. Without one, nothing happens when
     * Google Play services are unavailable.
     */
    public void registerPushNotificatoin() {
        mRegId = getRegistrationId();
        if (GenericUtility.isEmptyString(mRegId)) {
            //This means device has not been registered with Google FCM
            //Register Now with FCM
            if (Utility.googlePlayServiceAvailable(Utility.currentActivity)) {
                registerFCMPush();
            }
        } else {
            registerDeviceForPushNotificationWithEAM();
        }
    }

    private void registerFCMPush() {

        // The listener is bound to Utility.currentActivity, so the callback is dropped if that
        // activity stops before the token arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Utility.currentActivity, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                mRegId = instanceIdResult.getToken();
                Log.d(TAG, "FireBase ID = " + mRegId);
                // A blank token is neither cached nor sent, so the next call asks FCM again.
                if (!GenericUtility.isStringBlank(mRegId)) {
                    storeRegistrationId(mRegId);
                    //Now register with EAM for Push Notification
                    Utility.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            registerDeviceForPushNotificationWithEAM();
                        }
                    });
                }
            }
        });

    }

    private void registerDeviceForPushNotificationWithEAM() {
        Logger.log(TAG, "Register Push Notification with EAM started " + mPushPlatformID + " - " + mRegId);
        Query query = new Query();
        // Needs a logged-in session user; mRegId must already hold the token.
        String userID = Utility.getSession().getLogInUser().getId();
        String device_id = Variables.DEVICE_ID;
        R5MOBILEPNREGISTRY regModel = new R5MOBILEPNREGISTRY();
        regModel.MPN_APPID = getAPPID();
        // Device ID is limited to 30 characters
        if(device_id.length() > 30){
            // For example, a 36-character ID keeps only its first 30 characters.
            device_id = device_id.substring(0,30);
        }
        regModel.MPN_DEVICEID = device_id;
        regModel.MPN_PLATFORM = mPushPlatformID;
        regModel.MPN_TOKEN = mRegId;
        regModel.MPN_USER = userID;
        // Responses arrive at QueryOnComplete, which does nothing with them.
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.addModel(regModel);
        query.execute();

    }
    private String getAPPID(){
        String appId = "";
        if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
            appId = "AndroidConnected";
        }else if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            appId = "AndroidDisconnected";
        }
        // Phone builds get "AndroidPhone" whatever the connection mode. A mode other than
        // connected or disconnected leaves the ID empty.
        if(Flags.ISPHONEAPP){
            appId = "AndroidPhone";
        }
        return appId;
    }
    @Override
    public void QueryOnComplete(QueryResponse response) {


    }

    private String getRegistrationId() {
        // Getting registration ID from shared preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The empty default means no token is cached, which sends registration down the FCM path.
        return settings.getString(mPushPlatformID, "");
    }

    private void storeRegistrationId(String regId) {

        // Store FCM token
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mPushPlatformID, regId);
        // commit writes synchronously, so the token is persisted before server registration is
        // queued.
        editor.commit();
    }

}
