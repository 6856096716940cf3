package com.branerix.android.eam.tablet;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.User;

/**
 * What the app holds for the logged-in user: the user and the equipment selected.
 */
public class Session {
    private User logInUser;
    private R5OBJECTS r5objects;

    public User getLogInUser() {
        return logInUser;
    }

    public void setLogInUser(User user) {
        logInUser = user;
    }

    public R5OBJECTS getR5objects() {
        return r5objects;
    }

    public void setR5objects(R5OBJECTS equipment) {
        r5objects = equipment;
    }
}
