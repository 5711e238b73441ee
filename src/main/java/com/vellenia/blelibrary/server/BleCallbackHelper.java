package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Does nothing for every callback, so a subclass overrides only the ones it needs.
 */
public class BleCallbackHelper implements BleCallbackInterface {
    @Override
    public void scanDeviceCallBack(BluetoothDevice device) {
    }

    @Override
    public void connectedSuccessCallBack(BluetoothGatt gatt) {
    }

    @Override
    public void disConnectedCallBack(BluetoothGatt gatt) {
    }

    @Override
    public void onError(BluetoothGatt gatt) {
    }

    @Override
    public void nofifyValueCallBack(String characteristicUuid, BluetoothGatt gatt, byte[] value) {
    }
}
