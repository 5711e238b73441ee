/*
 * Runs a Bluetooth device session. A seek bar and plus/minus buttons choose an intensity level,
 * the start button sends it with currentMode through the presenter, and the pause button toggles
 * work off and on. The presenter reports progress through showTime, which updates the level, swaps
 * the start and pause buttons, shows a countdown and highlights one of three step icons by mode;
 * at the end of mode 1 it awards points, logs the use and opens a finish dialog. A broadcast
 * receiver, registered in init and removed in onDestroy, clears the display and posts an EventBus
 * message when Bluetooth turns off or the device disconnects. The static flag MvpApp.devIsConnect
 * gates every onClick case, and MvpApp.isMeasureOily is rewritten on each state change.
 */
package com.vellenia.SHMask.skinmeasure;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.eventbus.EventBusMessage;
import com.vellenia.SHMask.devwork.DevWorkActivity;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.TimeUtils;
import com.vellenia.SHMask.utils.ToastUtil;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.impl.BaseDevice;

import org.greenrobot.eventbus.EventBus;

public class SkinMeasureFragment extends BaseFragment<SkinMeasureContract.View, SkinMeasurePresenter> implements SkinMeasureContract.View, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar seekbar;
    private TextView startTv;
    private TextView pauseTv;
    private TextView StrengthTv;
    private TextView searchTv;
    private RelativeLayout importRl;
    private RelativeLayout purifyRl;
    private RelativeLayout absorbRl;
    private ImageView importIv;
    private ImageView purifyIv;
    private ImageView absorbIv;
    private BluetoothStateBroadcastReceive mReceive;
    private ImageView addIv;
    private ImageView reduceIv;
    /**
     * Mode sent with every SetMode call. Nothing in this class changes it, so each SetMode sent
     * from here carries 4, the mode showTime pairs with the second step icon.
     */
    private int currentMode = 4;
    /**
     * Built once by initDialog and reused by later finishes.
     */
    private Dialog customDialog;
    private View dialogView;

    @Override
    protected int getLayOutId() {
        return R.layout.measureskin_layout;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        registerBluetoothReceiver();
        // Sends 1 on entry, the same value the pause button sends to resume; 0 pauses.
        mPresenter.startOrStopWork(1);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        startTv = (TextView) view.findViewById(R.id.startTv);
        startTv.setOnClickListener(this);
        startTv.setTag(true);
        addIv = (ImageView) view.findViewById(R.id.addIv);
        addIv.setOnClickListener(this);
        reduceIv = (ImageView) view.findViewById(R.id.reduceIv);
        reduceIv.setOnClickListener(this);
        importRl = (RelativeLayout) view.findViewById(R.id.importRl);
        importRl.setOnClickListener(this);
        purifyRl = (RelativeLayout) view.findViewById(R.id.purifyRl);
        purifyRl.setOnClickListener(this);
        absorbRl = (RelativeLayout) view.findViewById(R.id.absorbRl);
        absorbRl.setOnClickListener(this);
        importIv = (ImageView) view.findViewById(R.id.importIv);
        purifyIv = (ImageView) view.findViewById(R.id.purifyIv);
        absorbIv = (ImageView) view.findViewById(R.id.absorbIv);
        pauseTv = (TextView) view.findViewById(R.id.pauseTv);
        // The tag records running (true) or paused (false). onClick casts it to boolean, so it
        // must be set before the first click.
        pauseTv.setTag(true);
        pauseTv.setOnClickListener(this);
        searchTv = (TextView) view.findViewById(R.id.searchTv);
        StrengthTv = (TextView) view.findViewById(R.id.StrengthTv);
    }

    private void registerBluetoothReceiver() {
        // Reuses an existing receiver instead of creating a second instance.
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        //监听蓝牙开关
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //监听蓝牙连接成功的广播
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //监听蓝牙连接断开的广播
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // Registered on the host activity, so unregisterBluetoothReceiver must go through the same
        // activity, as it does.
        getActivity().registerReceiver(mReceive, intentFilter);

    }

    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            getActivity().unregisterReceiver(mReceive);
            // Clearing the field makes a second call do nothing, which matters because
            // unregistering a receiver that is no longer registered throws
            // IllegalArgumentException.
            mReceive = null;
        }
    }

    @Override
    public void showToast(String txt) {
        ToastUtil.showShortToast(txt);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen sets isMeasureOily back to true, the same idle value that the finish,
        // pause and disconnect paths set.
        MvpApp.isMeasureOily = true;
        unregisterBluetoothReceiver();
    }

    @Override
    public Context getCtx() {
        // Returns null while the fragment is not attached, as getActivity does.
        return getActivity();
    }

    /**
     * Every report shows the level and the pause button, and the mode then picks a countdown and a
     * step icon. The arithmetic treats 720 as the total with 240 per step: mode 3 counts 720−time,
     * mode 4 counts 480−time and mode 1 counts 240−time, matching the icons step_one, step_two and
     * step_three. Example: mode 4 with time 100 shows (720−100−240)·1000 = 380000 ms. Mode 1 with
     * time above 240, or any other mode, matches no branch and leaves the countdown and icons
     * unchanged.
     */
    @Override
    public void showTime(int level, int time, int currMode) {
        LogUtils.d("level:" + level + "   time" + time + "    currMode" + currMode);
        StrengthTv.setText(level + "");
        seekbar.setProgress(level);
        startTv.setVisibility(View.GONE);
        pauseTv.setVisibility(View.VISIBLE);
        if (currMode == 4) {
            searchTv.setText(TimeUtils.StrToMDate(((720 - time - 240) * 1000) + ""));
            importIv.setBackgroundResource(R.mipmap.step_two_select);
            MvpApp.isMeasureOily = false;
            purifyIv.setBackgroundResource(R.mipmap.step_one_unselect);
            absorbIv.setBackgroundResource(R.mipmap.step_three_unselect);

        } else if (currMode == 3) {
            searchTv.setText(TimeUtils.StrToMDate(((720 - time) * 1000) + ""));
            importIv.setBackgroundResource(R.mipmap.step_two_unselect);
            MvpApp.isMeasureOily = false;
            purifyIv.setBackgroundResource(R.mipmap.step_one_select);
            absorbIv.setBackgroundResource(R.mipmap.step_three_unselect);

        } else if (currMode == 1 && time == 240) {
            searchTv.setText(TimeUtils.StrToMDate(((720 - time - 480) * 1000) + ""));
            startTv.setVisibility(View.VISIBLE);
            pauseTv.setVisibility(View.GONE);
            importIv.setBackgroundResource(R.mipmap.step_two_unselect);
            purifyIv.setBackgroundResource(R.mipmap.step_one_unselect);
            absorbIv.setBackgroundResource(R.mipmap.step_three_unselect);
            MvpApp.isMeasureOily = true;
            mPresenter.addIntegral();
            mPresenter.addFacialMaskUseLog();
            initDialog();
        } else if (currMode == 1 && time < 240) {
            searchTv.setText(TimeUtils.StrToMDate(((720 - time - 480) * 1000) + ""));
            importIv.setBackgroundResource(R.mipmap.step_two_unselect);
            MvpApp.isMeasureOily = false;
            purifyIv.setBackgroundResource(R.mipmap.step_one_unselect);
            absorbIv.setBackgroundResource(R.mipmap.step_three_select);
        }
    }


    /**
     * An inner, non-static class, so it can update the fragment's views and call getActivity.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One event, built before the switch, is posted by both reset paths.
            EventBusMessage event = new EventBusMessage();
            event.setMsg(MvpApp.HOME_MESSAGE);
            String action = intent.getAction();
            // Only the ACL broadcasts carry EXTRA_DEVICE, so for a state change this is null and
            // is not read.
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The connection broadcast and any other action match no case and are ignored.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    //获取对于蓝牙设备的状态
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            //蓝牙设备关闭时进行操作
                            searchTv.setText("00:00");
                            importIv.setBackgroundResource(R.mipmap.step_two_unselect);
                            MvpApp.isMeasureOily = true;
                            MvpApp.devIsConnect = false;
                            purifyIv.setBackgroundResource(R.mipmap.step_one_unselect);
                            absorbIv.setBackgroundResource(R.mipmap.step_three_unselect);
                            EventBus.getDefault().post(event);
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    //连接断开
                    BaseDevice device = DeviceConnectedBus.getInstance(getActivity()).getFristDevice();
                    // When a first connected device exists, a drop of some other device is
                    // ignored; when there is none, any disconnect resets the screen.
                    if (device != null && !device.mMac.equals(bluetoothDevice.getAddress())) break;
                    searchTv.setText("00:00");
                    importIv.setBackgroundResource(R.mipmap.step_two_unselect);
                    MvpApp.isMeasureOily = true;
                    MvpApp.devIsConnect = false;
                    purifyIv.setBackgroundResource(R.mipmap.step_one_unselect);
                    absorbIv.setBackgroundResource(R.mipmap.step_three_unselect);
                    EventBus.getDefault().post(event);
                    break;
            }
        }
    }

    @Override
    public void devOff() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTv:
                // Taps are refused while MvpApp.devIsConnect is false, and the same check guards
                // pause, plus and minus.
                if (MvpApp.devIsConnect) {
                    ToastUtil.showShortToast("开始按摩护肤，请不要关闭此界面");
                    startTv.setVisibility(View.GONE);
                    pauseTv.setVisibility(View.VISIBLE);
                    int level = seekbar.getProgress();
                    // Switches to the pause button before the device answers, then sends the
                    // current level with a fixed 12 and currentMode.
                    mPresenter.SetMode(level, 12, currentMode);
                } else {
                    ToastUtil.showShortToast("蓝牙设备未连接");
                }
                break;
            case R.id.pauseTv:
                if (MvpApp.devIsConnect) {
                    // While running, a tap sends 0, relabels the button as start and sets
                    // isMeasureOily true; while paused, it sends 1 and reverts the label and the
                    // flag.
                    if ((boolean) pauseTv.getTag()) {
                        mPresenter.startOrStopWork(0);
                        pauseTv.setTag(false);
                        pauseTv.setText("开始");
                        MvpApp.isMeasureOily = true;
                    } else {
                        mPresenter.startOrStopWork(1);
                        pauseTv.setTag(true);
                        pauseTv.setText("暂停");
                        MvpApp.isMeasureOily = false;
                    }
                } else {
                    ToastUtil.showShortToast("蓝牙设备未连接");
                }
                break;
            case R.id.addIv:
                if (MvpApp.devIsConnect) {
                    // These checks keep the level between 0 and 20: at 7 a tap moves it to 8 and
                    // sends 8. The programmatic setProgress reaches onProgressChanged with
                    // fromUser false, so it adds no second SetMode.
                    if (seekbar.getProgress() == 20) {
                        Toast.makeText(getActivity(), "已达到最大值", Toast.LENGTH_SHORT).show();
                    } else {
                        seekbar.setProgress(seekbar.getProgress() + 1);
                        int level = seekbar.getProgress();
                        StrengthTv.setText(seekbar.getProgress() + "");
                        mPresenter.SetMode(level, 12, currentMode);
                    }
                } else {
                    ToastUtil.showShortToast("蓝牙设备未连接");
                }
                break;
            case R.id.reduceIv:
                if (MvpApp.devIsConnect) {
                    if (seekbar.getProgress() == 0) {
                        Toast.makeText(getActivity(), "已达到最小值", Toast.LENGTH_SHORT).show();
                    } else {
                        seekbar.setProgress(seekbar.getProgress() - 1);
                        int level = seekbar.getProgress();
                        StrengthTv.setText(seekbar.getProgress() + "");
                        mPresenter.SetMode(level, 12, currentMode);
                    }
                } else {
                    ToastUtil.showShortToast("蓝牙设备未连接");
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a drag sends the level: the buttons send their own, and showTime echoes the device's.
        if (fromUser) mPresenter.SetMode(progress, 12, currentMode);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds the dialog on first use, and later calls only show it again. The first option casts
     * the host to DevWorkActivity, so any other host throws ClassCastException, then switches to
     * the oily measure fragment; the second option only closes the dialog.
     */
    private void initDialog() {
        if (customDialog == null) {
            customDialog = new Dialog(getActivity(), R.style.dialog);
            dialogView = getLayoutInflater().inflate(R.layout.measure_finish_layout, null);
            TextView measureOilyTv = dialogView.findViewById(R.id.measureOilyTv);
            TextView finishBackTv = dialogView.findViewById(R.id.finishBack);
            measureOilyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevWorkActivity devWorkActivity = ((DevWorkActivity) getActivity());
                    devWorkActivity.switchFragment(devWorkActivity.oilyMeasureFragment).commit();
                    customDialog.dismiss();
                }
            });
            finishBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.setContentView(dialogView);
            // 获取窗口管理类
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // 获取屏幕的宽 高
            Display d = windowManager.getDefaultDisplay();
            int width = d.getWidth();
            int height = d.getHeight();
            // 获取Dialog窗口的参数类
            Window dialogWindow = customDialog.getWindow();
            // 获取窗口布局参数
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // 设置窗口宽度为屏幕的80%
            params.width = (int) (width * 0.8);
            // Half the screen height: a 1080×1920 display gives an 864×960 dialog.
            params.height = (int) (height * 0.5);
            // 设置窗口布局参数
            dialogWindow.setAttributes(params);
        }
        // 显示弹窗
        customDialog.show();
    }

    /**
     * Takes no arguments, so nothing is put in a Bundle.
     */
    public static SkinMeasureFragment newInstance() {
        return new SkinMeasureFragment();
    }

}
