package com.branerix.android.eam.common.model;

/**
 * The logged-in user and the group whose permissions apply.
 */
public class User {
    private final String id;
    private final String grp;

    public User(String id, String grp) {
        this.id = id;
        this.grp = grp;
    }

    public String getId() {
        return id;
    }

    public String getGrp() {
        return grp;
    }
}
