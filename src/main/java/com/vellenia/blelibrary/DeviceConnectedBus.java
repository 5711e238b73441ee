/*
 * Singleton list of connected devices with one entry per MAC. Adding a device first drops any
 * entry with the same MAC. Dropping an entry clears the device and closes its GATT client.
 */
package com.vellenia.blelibrary;

import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The connected devices, in the order they were connected. A removed device stops receiving
 * callbacks and its link is closed.
 */
public class DeviceConnectedBus {
    private static DeviceConnectedBus instance;
    private final List<BaseDevice> devices = new ArrayList<>();

    public static synchronized DeviceConnectedBus getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceConnectedBus();
        }
        return instance;
    }

    public void addDevice(BaseDevice device) {
        // A device added under a MAC that is already listed replaces the earlier entry, which is
        // cleaned and closed first.
        removeDevice(device.mMac);
        devices.add(device);
    }

    public BaseDevice getFristDevice() {
        // Returns the earliest device still listed, or null when there is none.
        return devices.isEmpty() ? null : devices.get(0);
    }

    public void removeDevice(BaseDevice device) {
        // Only a device actually in the list is cleaned and closed, so a second removal does
        // nothing.
        if (device != null && devices.remove(device)) {
            device.cleanObject();
            device.getBluetoothGatt().close();
        }
    }

    public void removeDevice(String mac) {
        // The loop walks a copy because removeDevice shortens the list.
        for (BaseDevice device : new ArrayList<>(devices)) {
            if (device.mMac.equals(mac)) {
                removeDevice(device);
            }
        }
    }

    public void removeAllDevice() {
        for (BaseDevice device : new ArrayList<>(devices)) {
            removeDevice(device);
        }
    }
}
