/*
 * Process-wide BLE helper. scanDevice and connectDevice start the platform's work, and the
 * platform reports back through the single scan callback and the single GATT callback held here.
 * Each event is posted to the main thread and given to every registered BleCallbackInterface, so
 * callers register before scanning or connecting. A link counts as connected only after service
 * discovery succeeds. A later disconnect of such a link is reported as a disconnection, and any
 * other disconnect is reported as an error.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellenia.blelibrary.server.BleCallbackInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans, connects and receives notifications, and hands every result to all registered callbacks
 * on the main thread.
 */
public class BleManager {
    private static BleManager instance;
    private final Context mContext;
    private final List<BleCallbackInterface> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BleManager(Context context) {
        // The application context is kept so that the singleton holds no activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    public void registerCallback(BleCallbackInterface callback) {
        callbacks.add(callback);
    }

    public void unRegisterCallback(BleCallbackInterface callback) {
        callbacks.remove(callback);
    }

    public BluetoothManager getmBluetoothManager() {
        return (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public void setiSpiltData(boolean iSpiltData) {
    }

    /**
     * Reports each device whose name is one of names.
     */
    public void scanDevice(String[] names) {
        BluetoothLeScanner scanner = getScanner();
        // With Bluetooth off or absent, scanning does nothing and reports nothing.
        if (scanner != null) {
            List<ScanFilter> filters = new ArrayList<>();
            // There is one filter per name, and the platform reports a device that matches any of
            // them.
            for (String name : names) {
                filters.add(new ScanFilter.Builder().setDeviceName(name).build());
            }
            // Stopping first lets a repeat call restart the scan with the new names instead of
            // failing as already started.
            scanner.stopScan(scanCallback);
            scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void connectDevice(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // autoConnect is false, so a direct connection is attempted, and its results arrive in
        // gattCallback.
        device.connectGatt(mContext, false, gattCallback);
    }

    /**
     * 断开并释放此连接
     */
    public void remodeAutoConnectedGatt(BluetoothGatt gatt) {
        // Disconnect ends the link and close frees the GATT client, so the object must not be used
        // afterwards.
        gatt.disconnect();
        gatt.close();
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    private interface Call {
        void on(BleCallbackInterface callback);
    }

    /** A callback may register another one while it is called: the list is copied first. */
    private void dispatch(final Call call) {
        // Posting to the main looper lets receivers touch views, and events keep their arrival
        // order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallbackInterface callback : new ArrayList<>(callbacks)) {
                    call.on(callback);
                }
            }
        });
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Default scan settings report every advertisement, so the same device may arrive many
            // times.
            final BluetoothDevice device = result.getDevice();
            dispatch(c -> c.scanDeviceCallBack(device));
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Holds the links whose services were discovered, and decides whether a later disconnect
        // counts as a disconnection or as an error.
        private final List<BluetoothGatt> connected = new ArrayList<>();

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connected.remove(gatt)) {
                    dispatch(c -> c.disConnectedCallBack(gatt));
                } else {
                    dispatch(c -> c.onError(gatt));
                }
                // The GATT client is closed on every disconnect so the platform frees the
                // connection.
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected.add(gatt);
                dispatch(c -> c.connectedSuccessCallBack(gatt));
            } else {
                // A failed discovery drops the link at once and reports an error.
                remodeAutoConnectedGatt(gatt);
                dispatch(c -> c.onError(gatt));
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String uuid = characteristic.getUuid().toString();
            // The value is copied because the platform may reuse the characteristic's buffer for
            // the next notification before the posted call runs.
            final byte[] value = characteristic.getValue().clone();
            dispatch(c -> c.nofifyValueCallBack(uuid, gatt, value));
        }
    };
}
