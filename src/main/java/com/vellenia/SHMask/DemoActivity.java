/*
 * Wires six buttons to fixed commands on the first device that DeviceConnectedBus reports, cast to
 * MaskDevice, and appends every hex packet from its real-time stream to packetsTv. When no device
 * is connected, onCreate shows a toast and returns before starting the stream. That is why onClick
 * and onDestroy check maskDevice for null. The stream started in onCreate is stopped in onDestroy.
 */
package com.vellenia.SHMask;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;

/**
 * Tries each command of the connected mask and lists every packet it answers.
 */
public class DemoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView packetsTv;
    private MaskDevice maskDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        packetsTv = findViewById(R.id.packetsTv);
        for (int id : new int[]{R.id.powerBtn, R.id.modeBtn, R.id.parameterBtn, R.id.startBtn, R.id.stopBtn, R.id.moistureBtn}) {
            findViewById(id).setOnClickListener(this);
        }
        // Looked up only once, so a device connected later is not seen until the activity is
        // created again.
        maskDevice = (MaskDevice) DeviceConnectedBus.getInstance(this).getFristDevice();
        if (maskDevice == null) {
            ToastUtil.showShortToast("蓝牙设备未连接");
            return;
        }
        // Each callback adds one packet and a newline, so the text keeps growing for as long as
        // the stream runs.
        maskDevice.startRealTime(1000, new AnalyticDataInterface.RealTimeDataInterface() {
            @Override
            public void returnValue(String hex) {
                packetsTv.append(hex + "\n");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (maskDevice == null) {
            ToastUtil.showShortToast("蓝牙设备未连接");
            return;
        }
        switch (v.getId()) {
            case R.id.powerBtn:
                // Each case sends fixed arguments and passes null as the command's callback.
                maskDevice.openingOrLight("1", null);
                break;
            case R.id.modeBtn:
                maskDevice.SetMode(3, 12, 10, null);
                break;
            case R.id.parameterBtn:
                maskDevice.adjustmentParameter("A", "1E", null);
                break;
            case R.id.startBtn:
                maskDevice.startOrStopWork(1, null);
                break;
            case R.id.stopBtn:
                maskDevice.startOrStopWork(0, null);
                break;
            case R.id.moistureBtn:
                maskDevice.moistureCheck(null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (maskDevice != null) {
            maskDevice.stopRealTime();
        }
    }
}
