/*
 * Contract for a connected device: start or stop a real-time feed with its timer, and hand raw
 * notification bytes in for parsing.
 */
package com.vellenia.blelibrary.base.interfaces;

import android.bluetooth.BluetoothGatt;

public interface DeviceInterface {
    boolean isTimerRunning();

    void stopRealTime();

    void startRealTime(long timeSychronizeInterval, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface);

    <T> void analysisData(String serviceUuid, BluetoothGatt gatt, byte[] value);
}
