/*
 * Bluetooth contract for the home screen: the presenter scans for devices and connects to one by
 * address. It reports back through the view's found-device list, its success callback carrying the
 * address, and its failure callback. The view also supplies its Activity for calls that need one.
 */
package com.vellenia.SHMask.home;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

import java.util.List;

public class HomeContract {
    interface View extends BaseView {

        void searchSuccess(List<BluetoothDevice> deviceList);

        Activity getActivityContext();

        void connectSuccess(String maskAddress);

        void connectFail();
    }

    interface Presenter extends BasePresenter<View> {
        void scanDevice(Context context);

        void connection(String maskAddress, Context context);
    }
}
