/*
 * Drives the home screen's Bluetooth device search. A tap on the search icon checks that Bluetooth
 * is on, then, on Android M and later, the runtime permissions and the GPS location provider, and
 * only then posts ENTRANCE to the main-thread handler. That handler resets the shown device list
 * and seeds it with the already connected device, if there is one. It then asks the presenter to
 * scan and starts the spinning icon and a 10-second timer that ends the search. The presenter
 * reports found devices through searchSuccess and connection outcomes through connectSuccess or
 * connectFail. Tapping a device in the circular menu starts a connection.
 */
package com.vellenia.SHMask.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.SHMask.DemoActivity;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.SHMask.bean.eventbus.EventBusMessage;
import com.vellenia.SHMask.devwork.DevWorkActivity;
import com.vellenia.SHMask.devwork.dialog.SelectModePopup;
import com.vellenia.SHMask.help.HelpActivity;
import com.vellenia.SHMask.home.adapter.MyAdapter;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.utils.DensityUtils;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.TimeUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.CircleMenuLayout;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment<HomeContract.View, HomePresenter> implements HomeContract.View, View.OnClickListener {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private ImageView searchIv;
    private TextView searchTv;
    private TextView into, timeTv;
    private TextView instructions;
    private TextView modeTv;
    private LinearLayout selectMode;
    private LocationManager locationManager;
    private LoadDialog loadDialog;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private String[] requiredPermissions;
    private static final int ENTRANCE = 1;
    private static final int LOCATION = 2;
    /**
     * True after the "skinMeasure" choice and false after "oilyMeasure". It is passed to
     * DevWorkActivity as the "position" extra when a connection succeeds.
     */
    private boolean isMeasureWatch = true;
    private MyAdapter adapter;
    private CircleMenuLayout circleMl;
    /**
     * The fragment's own copy of the devices shown in the circle menu. searchSuccess merges
     * presenter reports into it rather than replacing it.
     */
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();

    //计时器，10秒后自动停止搜索
    private CountDownTimer timer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Puts the icon and label back to idle so the next tap is accepted. It also stops the
            // BLE scan directly rather than through the presenter.
            stopSearch();
            BleManager.getInstance(getActivity()).stopScan();
        }
    };

    @Override
    protected int getLayOutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        searchIv = (ImageView) view.findViewById(R.id.searchIv);
        searchIv.setOnClickListener(this);
        searchIv.setTag(true);
        searchTv = (TextView) view.findViewById(R.id.searchTv);
        into = (TextView) view.findViewById(R.id.into);
        into.setOnClickListener(this);
        timeTv = (TextView) view.findViewById(R.id.timeTv);
        timeTv.setText(TimeUtils.timeStampToTime(System.currentTimeMillis() + ""));
        view.findViewById(R.id.test).setOnClickListener(this);
        instructions = (TextView) view.findViewById(R.id.instructions);
        instructions.setOnClickListener(this);
        circleMl = (CircleMenuLayout) view.findViewById(R.id.circleMl);
        selectMode = (LinearLayout) view.findViewById(R.id.selectMode);
        selectMode.setOnClickListener(this);
        modeTv = (TextView) view.findViewById(R.id.modeTv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onReceiveMessage only runs while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        searchIv.clearAnimation();
        // Cancelling keeps onFinish from touching views after the fragment is destroyed.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchIv:
                // This label check gates new scans. stopSearch sets "搜索" and startSearch sets
                // "搜索中" while also disabling the icon, so a tap during a scan does nothing.
                if (searchTv.getText().equals("搜索")) {
                    openBluetooth();
                }
                break;
            case R.id.into:
                startActivity(new Intent(getActivity(), DevWorkActivity.class));
                break;
            case R.id.test:
                startActivity(new Intent(getActivity(), DemoActivity.class));
                break;
            case R.id.instructions:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.selectMode:
                final SelectModePopup modePopup = new SelectModePopup(getActivity());
                // The popup opens below the mode row, shifted 15dp to the right.
                modePopup.showAsDropDown(selectMode, DensityUtils.dp2px(getActivity(), 15), 0);
                modePopup.setSelectModeListener(new SelectModePopup.SelectModeListener() {
                    @Override
                    public void selectMode(String position) {
                        // Any other key leaves the mode and label unchanged, but the popup is
                        // still dismissed.
                        if (position.equals("skinMeasure")) {
                            modeTv.setText("按摩护肤");
                            isMeasureWatch = true;
                        } else if (position.equals("oilyMeasure")) {
                            modeTv.setText("测量水油");
                            isMeasureWatch = false;
                        }
                        modePopup.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        loadDialog = new LoadDialog(getActivity());
        loadDialog.setText("正在连接，请稍后");
        loadDialog.isLoadTvShow(true);
        // The same array is used for checking and for requesting, so all six must be granted
        // before a scan can start.
        requiredPermissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        adapter = new MyAdapter();
        circleMl.setAdapter(adapter);
        circleMl.setOnItemClickListener(new CircleMenuLayout.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int pos, BluetoothDevice bluetoothDevice) {
                // The dialog stays up until connectSuccess or connectFail dismisses it.
                loadDialog.show();
                mPresenter.connection(bluetoothDevice.getAddress(), getActivity());
            }
        });
    }

    @Override
    public Activity getActivityContext() {
        return getActivity();
    }

    @Override
    public void connectSuccess(String macName) {
        stopSearch();
        loadDialog.dismiss();
        // The ENTRANCE handler and onReceiveMessage read this flag to keep the connected device in
        // the list across rescans.
        MvpApp.devIsConnect = true;
        // macName is the shortened MAC built by the presenter, and "position" carries the mode
        // flag.
        getActivity().startActivity(new Intent(getActivity(), DevWorkActivity.class).putExtra("macName", macName).putExtra("position", isMeasureWatch));
    }

    @Override
    public void searchSuccess(List<BluetoothDevice> list) {
        // Adds the devices not shown yet. The list is cleared at each scan start and may
        // already hold the connected device; a rescan after a failed connection is not cleared.
        for (BluetoothDevice device : list) {
            if (!bluetoothDevices.contains(device)) bluetoothDevices.add(device);
        }
        adapter.upData(bluetoothDevices);
    }

    @Override
    public void connectFail() {
        // Only the dialog is handled here; the presenter has already cleared its list and
        // restarted the scan before calling this.
        loadDialog.dismiss();
    }

    /**
     * This has the same value, 1, as ENTRANCE, so the result of the enable prompt is handled by
     * the requestCode == ENTRANCE branch of onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;//请求蓝牙开启

    private void openBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //蓝牙未开启，则开启蓝牙
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);//弹窗请求开启蓝牙
        } else {
            //已经开启，则检查权限后开始搜索
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openPermission();
            } else {
                handler.sendEmptyMessage(ENTRANCE);
            }
        }
    }

    /**
     * Bound to the main looper, so the ENTRANCE work touches views on the UI thread whoever posts
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ENTRANCE) {
                bluetoothDevices.clear();
                if (MvpApp.devIsConnect) {
                    // The result of getFristDevice is cast to MaskDevice. Its GATT device is added
                    // so the connected mask stays visible while others are searched for.
                    MaskDevice maskDevice = (MaskDevice) DeviceConnectedBus.getInstance(getActivity()).getFristDevice();
                    if (maskDevice != null)
                        bluetoothDevices.add(maskDevice.getBluetoothGatt().getDevice());
                }
                mPresenter.scanDevice(getActivity());
                // The scan starts before the animation. The presenter's scan first pushes an empty
                // list, which merges nothing into the list here.
                startSearch();
            }
        }
    };

    private void startSearch() {
        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        myAnim.setInterpolator(lin);
        searchIv.startAnimation(myAnim);
        searchTv.setText("搜索中");
        searchIv.setEnabled(false);
        if (timer == null) {
            LogUtils.e("timer 为 null");
        } else {
            timer.start();
            LogUtils.e("timer 不为 null");
        }
    }

    private void stopSearch() {
        searchIv.clearAnimation();
        searchTv.setText("搜索");
        searchIv.setEnabled(true);
    }

    private void openPermission() {
        // Permissions are checked before the location provider. With permissions granted but GPS
        // off, the settings dialog is shown instead of a scan.
        if (checkPermissionAllGranted()) {
            if (DingWei()) {
                handler.sendEmptyMessage(ENTRANCE);
            } else {
                openAppDetails();
            }
        } else {
            //两个及两个以上权限
            requestPermissions(requiredPermissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Stops at the first permission not granted. For example, if only BLUETOOTH_ADMIN is missing,
     * it returns false after checking five entries.
     */
    public boolean checkPermissionAllGranted() {
        boolean isAllGranted = true;
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                //只要有一个权限没有被授权, 就返回false, 即存在未开启的权限。
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, from an interrupted request, starts no scan either.
            boolean isAllGranted = grantResults.length > 0;
            for (int result : grantResults) {
                Log.d("结果", result + "");
                // One denial is enough to block the scan; the search stays idle until the next tap
                // on the icon.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    //如果有拒绝的就取消
                    isAllGranted = false;
                }
            }

            if (isAllGranted) {
                // After a grant this goes straight to ENTRANCE without checking the location
                // provider again.
                handler.sendEmptyMessage(ENTRANCE);
            }
        }
    }

    private boolean DingWei() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is consulted; other location providers do not count.
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOpen) {
            return true;
        } else {
            return false;
        }
    }

    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("请打开定位！");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Using LOCATION as the request code lets onActivityResult check the provider
                // again when the user returns from settings.
                startActivityForResult(intent, LOCATION);
            }
        });
        // Cancelling does nothing, so the search stays idle.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // setCanceledOnTouchOutside(false) keeps a tap outside the dialog from dismissing it.
        builder.show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showShortToast(message);
    }

    /**
     * MAIN thread mode keeps the list edits and presenter calls on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventBusMessage message) {
        if (message.getMsg().equals(MvpApp.HOME_MESSAGE)) {
            bluetoothDevices.clear();
            if (MvpApp.devIsConnect) {
                MaskDevice maskDevice = (MaskDevice) DeviceConnectedBus.getInstance(getActivity()).getFristDevice();
                if (maskDevice != null)
                    bluetoothDevices.add(maskDevice.getBluetoothGatt().getDevice());
            }
            mPresenter.scanDevice(getActivity());
            // Unlike the ENTRANCE path, only the timer is started here, not startSearch. The icon
            // keeps its idle state and stays tappable.
            timer.start();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("是什么值", resultCode + "requestCode" + requestCode);
        // Resolving the conditions: declining to enable Bluetooth gives resultCode RESULT_CANCELED
        // with requestCode 1, which finishes the host activity. For LOCATION the resultCode is
        // ignored. RESULT_OK with requestCode 1 reaches the ENTRANCE branch.
        if (resultCode != Activity.RESULT_OK && !(requestCode == LOCATION)) {
            //结果不为成功取消或未开启
            getActivity().finish();
        } else if (requestCode == ENTRANCE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openPermission();
            } else {
                handler.sendEmptyMessage(ENTRANCE);
            }
        } else if (requestCode == LOCATION) {
            // The provider is checked again, so the dialog comes back until GPS is on or the user
            // cancels.
            if (!DingWei()) openAppDetails();
            else {
                handler.sendEmptyMessage(ENTRANCE);
            }
        }
    }
}
