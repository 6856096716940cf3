/*
 * Keeps Utility.currentActivity pointing at the screen last created or resumed, and shows one
 * non-cancelable spinner per screen, made on first show and reused.
 */
package com.branerix.android.eam.tablet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.branerix.android.eam.tablet.EAMAndroidApplication;
import com.branerix.android.eam.tablet.Utility;

/**
 * The base of the app's screens: makes itself Utility.currentActivity and shows the progress
 * indicator.
 */
public class EAMBaseActivity extends Activity {
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so going back to an older screen makes it current after a newer one
        // had replaced it.
        Utility.currentActivity = this;
    }

    public void showHideProgress(boolean show) {
        if (show) {
            // Made once, so repeated shows and hides act on the same dialog.
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
            }
            progress.show();
        } else if (progress != null) {
            // Hiding before any show does nothing, since no dialog exists yet.
            progress.dismiss();
        }
    }

    public EAMAndroidApplication getApp() {
        return (EAMAndroidApplication) getApplication();
    }
}
