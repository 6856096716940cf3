package com.branerix.android.eam.tablet.controller;

import com.branerix.android.eam.common.model.RecordData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base of the screens' controllers: a controller does the work and notifies the listeners
 * that its screen registered.
 */
public abstract class EAMBaseController {

    public interface ControllerListener {
        void onNotify(HashMap<String, Object> payload, Enum<?> type);
    }

    private final List<ControllerListener> listeners = new ArrayList<ControllerListener>();

    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ControllerListener listener) {
        listeners.remove(listener);
    }

    public abstract RecordData getRecordData();

    /**
     * Hands the payload and its type to each listener.
     */
    protected void notify(HashMap<String, Object> payload, Enum<?> type) {
        for (ControllerListener listener : new ArrayList<ControllerListener>(listeners))
            listener.onNotify(payload, type);
    }
}
