/*
 * Runs BLE scanning and connecting for the home view. scanDevice clears the found-device list and
 * starts a scan filtered by the name "Facial_mask". Each scanned device arrives through
 * getScanDevice, and the growing list is pushed to the view. Connection results reach
 * ConnectionSucceed through the application's ConnectedBack hook, which attachView registers.
 * Success stops the scan, records the device in DeviceConnectedBus and gives the view a shortened
 * MAC; failure rescans under a 10-second stop timer.
 */
package com.vellenia.SHMask.home;

import static android.content.ContentValues.TAG;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenterImpl<HomeContract.View> implements HomeContract.Presenter, MvpApp.ConnectedBack, MaskDevice.OnDataBlackListening {

    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    private MaskDevice maskDevice;
    //计时器，10秒后自动停止搜索
    private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Stops the scan through the application context, which does not depend on a view
            // being attached.
            StopScanCallBack(MvpApp.mCtx);
            cancel();
        }
    };

    @Override
    public void attachView(HomeContract.View view) {
        // super.attachView must run first, because the next line reads mView to reach the
        // application.
        super.attachView(view);
        ((MvpApp) mView.getActivityContext().getApplication()).setConnectedBack(this);
    }

    @Override
    public void scanDevice(Context context) {
        Log.d(TAG, "开始搜索");
        bluetoothDevices.clear();
        // The view merges incoming lists into its own, so pushing this empty list removes nothing
        // there.
        if (mView != null) mView.searchSuccess(bluetoothDevices);
        BleManager.getInstance(context).scanDevice(new String[]{"Facial_mask"});
    }

    private void StopScanCallBack(Context context) {
        Log.d(TAG, "停止搜索");
        BleManager.getInstance(context).stopScan();
    }

    @Override
    public void connection(String mac, Context context) {
        Log.d(TAG, "连接设备");
        BleManager.getInstance(context).connectDevice(mac);
    }

    @Override
    public void getScanDevice(BluetoothDevice device) {
        // Duplicates are dropped, so the view is notified only when a new device appears.
        if (!bluetoothDevices.contains(device)) {
            bluetoothDevices.add(device);
            if (mView != null) mView.searchSuccess(bluetoothDevices);
        }
    }

    @Override
    public void ConnectionSucceed(MaskDevice maskDevice, boolean status) {
        if (status) {
            this.maskDevice = maskDevice;
            this.maskDevice.setOnDataBlackListening(this);
            StopScanCallBack(MvpApp.mCtx);
            DeviceConnectedBus.getInstance(MvpApp.mCtx).addDevice(maskDevice);
            bluetoothDevices.clear();
            // Removes the colons and keeps the last six hex digits. For example,
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then "DDEEFF".
            String macNew = maskDevice.mMac.replaceAll(":", "").substring(6);
            if (mView != null) mView.connectSuccess(macNew);
        } else {
            bluetoothDevices.clear();
            if (mView != null) mView.searchSuccess(bluetoothDevices);
            scanDevice(MvpApp.mCtx);
            // This timer is only started on the failure path, and its onFinish stops the rescan
            // after 10 seconds.
            countDownTimer.start();
            if (mView != null) mView.connectFail();
        }
    }


    @Override
    public void detachView() {
        super.detachView();
        bluetoothDevices.clear();
        StopScanCallBack(MvpApp.mCtx);
    }


    @Override
    public void OnDataSynchronousBlack() {

    }

    @Override
    public void getData(int currentMode, int level, int time) {

    }
}
