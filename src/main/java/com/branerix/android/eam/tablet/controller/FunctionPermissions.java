package com.branerix.android.eam.tablet.controller;

/**
 * The rights of the user's group on one function; none granted unless its row grants them.
 */
public class FunctionPermissions {
    public String function;
    public boolean select;
    public boolean insert;
    public boolean update;
    public boolean delete;
}
