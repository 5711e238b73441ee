/*
 * Application class that sets up shared state: a static application context, the LitePal database,
 * the crash reporter and one Bluetooth callback. That callback turns scan and connection events
 * into calls on a single registered ConnectedBack listener. On a successful connection it wraps
 * the GATT in a new MaskDevice with notifications enabled and hands it to the listener; errors and
 * disconnects report the last device with false. Lifecycle callbacks registered in
 * attachBaseContext keep ActController's current activity pointing at the most recently created
 * one. The static strings are the base API address, image file paths and key names.
 */
package com.vellenia.SHMask.app;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.tencent.bugly.crashreport.CrashReport;

import org.litepal.LitePal;

public class MvpApp extends Application {
    public final static String POST_URL = "https://app.vendor.example/vendorApi/app/";
    public static final String LANGUAGE = "zh_CN";
    public static final String PRODUCT_ID = "1";
    public static Context mCtx;
    public static boolean devIsConnect = false;//设备是否连接成功
    public static String HTML_MESSAGE = "HtlActivity";
    public static String HOME_MESSAGE = "homeFragment";
    /**
     * Both paths are computed once, when the class is loaded, so they stay fixed for the process.
     */
    public static final String ME_TITLE_BG = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/imagephoto.jpg";
    public static final String PHONE_IMAGE = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/phoneimage.jpg";
    //手机号什么的key
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String NICK_NAME = "nickName";
    public static final String DATE_OF_BIRTH = "dateOfBirth";
    public static final String SEX = "sex";
    public static final String HEAD_ADDRESS = "headAddress";
    //0正常模式 1为模拟真实模式
    public static final String SIMULATION = "0";
    //高级检测上传的数据
    public static final String SKIN_MEASURE = "skinMeasure";
    public static final String OILY_MEASURE = "oilyMeasure";
    public static final String SKIN_TEXTURE = "skinTexture";

    public static final int DELAY_NUM = 1000;//设置消息延迟时间
    public static boolean isMeasureOily = true;

    private ConnectedBack connectedBack;
    private MaskDevice maskDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so code without a Context can reach the application context; it is
        // null until onCreate runs.
        mCtx = getApplicationContext();
        LitePal.initialize(this);
        // Scan and connection events go to helper from here on; onTerminate unregisters it.
        BleManager.getInstance(this).registerCallback(helper);
        //初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

    }
    public static String ERROR_MESSAGE = "获取失败";
    //蓝牙扫描和连接回调
    public BleCallbackHelper helper = new BleCallbackHelper() {
        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {
            super.scanDeviceCallBack(device);
            // An event is dropped when no listener is set; setConnectedBack replaces any previous
            // listener, so only one receiver gets events at a time.
            if (connectedBack != null) {
                connectedBack.getScanDevice(device);
            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            super.connectedSuccessCallBack(gatt);
            // A new MaskDevice is created on every successful connection, replacing the previous
            // one.
            maskDevice = new MaskDevice(MvpApp.this, gatt);
            maskDevice.setNotification(true);
            maskDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String result) {

                }
            });
            if (connectedBack != null) {
                connectedBack.ConnectionSucceed(maskDevice, true);
            }

        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            if (connectedBack != null) {
                // maskDevice is the device from the last successful connection, or null if none
                // has connected yet, so the listener can receive null with false.
                connectedBack.ConnectionSucceed(maskDevice, false);
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            if (connectedBack != null) {
                connectedBack.ConnectionSucceed(maskDevice, false);
            }
        }
    };

    public void setConnectedBack(ConnectedBack connectedBack) {
        this.connectedBack = connectedBack;
    }


    Application.ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActController.getInstance().setActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {


        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed activity is the one recorded, so
            // destroying an older activity keeps the newer current one.
            if (activity == ActController.getInstance().getActivity())
                ActController.getInstance().setActivity(null);
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so even the first activity is tracked.
        this.registerActivityLifecycleCallbacks(callbacks);
    }


    @Override
    public void onTerminate() {
        BleManager.getInstance(this).unRegisterCallback(helper);
        super.onTerminate();
    }

    public interface ConnectedBack {
        /**
         * 设备扫描到的回调
         *
         * @param device
         */
        void getScanDevice(BluetoothDevice device);

        /**
         * @param maskDevice 设备命令
         * @param isconnent  连接成功或者失败
         */
        void ConnectionSucceed(MaskDevice maskDevice, boolean isconnent);
    }

}
