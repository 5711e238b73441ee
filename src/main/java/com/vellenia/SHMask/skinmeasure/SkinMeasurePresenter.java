/*
 * Presenter for the care screen. It sends mode and start/stop commands to the first connected
 * MaskDevice and receives the device's reports through OnDataBlackListening. Each command looks
 * the device up again and re-registers this listener, so a mask connected after attach still
 * reports here; with no device, the command does nothing. Points are added through a separate
 * OilyMeasurePresenter, and each use is posted to the server as a log record.
 */
package com.vellenia.SHMask.skinmeasure;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.oilymeasure.OilyMeasurePresenter;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.blelibrary.DeviceConnectedBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Drives the connected mask during skin care: its "BBB1F1" reports reach the view as showTime.
 */
public class SkinMeasurePresenter extends BasePresenterImpl<SkinMeasureContract.View> implements SkinMeasureContract.Presenter, MaskDevice.OnDataBlackListening {
    private final OilyMeasurePresenter integralPresenter = new OilyMeasurePresenter();

    private MaskDevice maskDevice() {
        // May be null when no mask is connected.
        MaskDevice device = (MaskDevice) DeviceConnectedBus.getInstance(MvpApp.mCtx).getFristDevice();
        if (device != null) {
            device.setOnDataBlackListening(this);
        }
        return device;
    }

    @Override
    public void attachView(SkinMeasureContract.View view) {
        super.attachView(view);
        maskDevice();
    }

    @Override
    public void startOrStopWork(int working) {
        MaskDevice device = maskDevice();
        if (device != null) {
            device.startOrStopWork(working, null);
        }
    }

    @Override
    public void SetMode(int level, int time, int currentMode) {
        MaskDevice device = maskDevice();
        if (device != null) {
            // The device takes mode, time, level, the reverse of this method's level, time, mode:
            // SetMode(2, 15, 3) sends device.SetMode(3, 15, 2).
            device.SetMode(currentMode, time, level, null);
        }
    }

    /** 10 points, as after a water/oil measure */
    @Override
    public void addIntegral() {
        integralPresenter.addIntegral();
    }

    /** One record for the care calendar */
    @Override
    public void addFacialMaskUseLog() {
        Map<String, String> headerMap = new HashMap<>();
        // Uses the stored cookie, or an empty value if none has been saved.
        headerMap.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPostJson("https://api.maskshop.example/appApi/app/facialMaskUseLog/add", "{\"productId\":\"1\"}", headerMap, new CallBackUtil.CallBackString() {
            // Failures are dropped; the response text is only logged.
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(response);
            }
        });
    }

    @Override
    public void OnDataSynchronousBlack() {
    }

    @Override
    public void getData(int currentMode, int level, int time) {
        // Reports can arrive while no view is attached.
        if (mView != null) {
            // Reorders the device's mode, level, time into the view's level, time, mode.
            mView.showTime(level, time, currentMode);
        }
    }
}
