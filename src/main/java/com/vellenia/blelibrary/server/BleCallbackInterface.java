package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Callbacks that BleManager hands to every registered helper, on the main thread.
 */
public interface BleCallbackInterface {
    void scanDeviceCallBack(BluetoothDevice device);

    /** After the services are discovered. */
    void connectedSuccessCallBack(BluetoothGatt gatt);

    void disConnectedCallBack(BluetoothGatt gatt);

    /** A connection that failed before it was made. */
    void onError(BluetoothGatt gatt);

    void nofifyValueCallBack(String characteristicUuid, BluetoothGatt gatt, byte[] value);
}
