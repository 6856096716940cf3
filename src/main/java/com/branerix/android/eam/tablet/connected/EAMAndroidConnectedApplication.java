package com.branerix.android.eam.tablet.connected;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.tablet.EAMAndroidApplication;

public class EAMAndroidConnectedApplication extends EAMAndroidApplication {

    // Application entry point for the connected build; selects the connected mode.
    public EAMAndroidConnectedApplication() {
        super();
        // Set in the constructor so the connected mode is fixed before the application's onCreate
        // runs.
        Flags.CONNECTIONMODE = ConnectionMode.ConnectedMode;
    }

}
