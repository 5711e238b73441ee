/*
 * Hosts four tab fragments under a bottom navigation bar and watches system Bluetooth broadcasts
 * for as long as the screen exists. Each fragment is created once with the activity and added to
 * the container on its first selection. Later selections only hide the showing tab and show the
 * chosen one, so each tab keeps its state. The Bluetooth receiver is registered in onCreate and
 * unregistered in onDestroy. When the held mask's link drops or the adapter turns off, it clears
 * the connection flags in MvpApp, posts a home message on EventBus and drops the device from
 * DeviceConnectedBus.
 */
package com.vellenia.SHMask.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.ActController;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.SHMask.bean.eventbus.EventBusMessage;
import com.vellenia.SHMask.beauty.BeautyFragment;
import com.vellenia.SHMask.home.HomeFragment;
import com.vellenia.SHMask.me.MeFragment;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.ranking.RankingFragment;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.blelibrary.DeviceConnectedBus;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity<MainContract.MainView, MainPresenter> implements MainContract.MainView, View.OnClickListener {
    /**
     * Fragments are built with the activity and reused across switches, so any state they hold
     * lives as long as this activity.
     */
    private HomeFragment homeFragment = HomeFragment.newInstance();
    private RankingFragment rankingFragment = RankingFragment.newInstance();
    private BeautyFragment beautyFragment = BeautyFragment.newInstance();
    private MeFragment meFragment = MeFragment.newInstance();
    /**
     * Starts as a bare Fragment that was never added, so the first switch has a non-null fragment
     * to hide; after that it tracks whichever fragment switchFragment last made visible.
     */
    private Fragment currentFragment = new Fragment();
    private BottomNavigationView navView;
    /**
     * Time in milliseconds of the last back press that only showed the warning; starting at zero
     * makes the first press warn.
     */
    private long exitTime = 0;
    /**
     * Created on registration and set back to null on unregistering, so
     * unregisterBluetoothReceiver can tell whether there is anything to remove.
     */
    private BluetoothStateBroadcastReceive mReceive;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        navView = (BottomNavigationView) findViewById(R.id.nav_view);
        // The first item is selected before the listener is attached, so this selection does not
        // run the listener, and the home fragment is shown by the explicit switch below instead.
        navView.setSelectedItemId(navView.getMenu().getItem(0).getItemId());
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // switchFragment only builds the transaction; nothing changes on screen until commit,
        // which every caller must make.
        switchFragment(homeFragment).commit();
    }
    @Override
    protected void initView() {
    }


    /**
     * Returning true marks the tapped item as selected; an id outside the four tabs returns false
     * and leaves both the selection and the visible fragment unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener
            mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    switchFragment(homeFragment).commit();
                    return true;
                case R.id.navigation_dashboard:
                    switchFragment(rankingFragment).commit();
                    return true;
                case R.id.navigation_notifications:
                    switchFragment(beautyFragment).commit();
                    return true;
                case R.id.navigation_me:
                    switchFragment(meFragment).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A recreated screen starts its tabs anew from home, so neither the fragments nor the
            // tab selection kept for it are restored beside the new ones.
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:viewHierarchyState");
        }
        // The saved state must be trimmed before super.onCreate, because that call is where it
        // would be restored.
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so broadcasts are received only while this
        // activity instance exists.
        registerBluetoothReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
    }
    @Override
    public void onBackPressed() {
        // Back never reaches super, so it neither pops fragments nor finishes this activity by
        // itself; exit() decides what happens.
        exit();
    }

    private void exit() {
        // Worked case: a first press at 10000 ms is more than 2000 after the stored 0, so it warns
        // and stores 10000; a second press at 11500 is 1500 later and exits, while one at 12500
        // would warn again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showShortToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            // Closes every activity tracked by ActController, then drops all devices held by
            // DeviceConnectedBus.
            ActController.allActExit();
            DeviceConnectedBus.getInstance(this).removeAllDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Builds, without committing, a transaction that hides the current fragment and shows the
     * given one. A fragment not yet added is added under its class name as tag; one already added
     * is shown. Choosing the visible tab again hides and then shows the same fragment, so it stays
     * visible.
     */
    private FragmentTransaction switchFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (!fragment.isAdded()) {    // 先判断是否被add过
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);  // 隐藏当前的fragment，add下一个到Activity中
            }
            fragmentTransaction.add(R.id.fragment, fragment, fragment.getClass().getName());

        } else {
            // 隐藏当前的fragment，显示下一个
            fragmentTransaction.hide(currentFragment).show(fragment);
        }
        // Updated before commit; callers commit right away, so the field and the screen agree once
        // the transaction runs.
        currentFragment = fragment;
        return fragmentTransaction;
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    /**
     * 监听蓝牙关闭和打开的状态
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        /**
         * Builds the home message up front for both cases that post it. On a disconnect, the first
         * held device is compared with the broadcast device by MAC address. When the adapter turns
         * off, the first held device is dropped without any address check. Other registered
         * actions, such as ACL_CONNECTED, match no case and do nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBusMessage message=new EventBusMessage();
            message.setMsg(MvpApp.HOME_MESSAGE);
            String action = intent.getAction();
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // Only the held mask's own link counts: another device going, such as
                    // headphones, leaves it connected.
                    MaskDevice device = (MaskDevice) DeviceConnectedBus.getInstance(MainActivity.this).getFristDevice();
                    if (device != null && !device.mMac.equals(btDevice.getAddress())) break;
                    // Both shared flags are set before the post, so subscribers that read MvpApp
                    // while handling the event see the disconnected state.
                    MvpApp.isMeasureOily=true;
                    MvpApp.devIsConnect=false;
                    EventBus.getDefault().post(message);
                    DeviceConnectedBus.getInstance(MainActivity.this).removeDevice(device);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches none of the four states handled
                    // below.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:

                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        // Only the fully off state acts; the turning and on states do nothing.
                        case BluetoothAdapter.STATE_OFF:
                            MvpApp.isMeasureOily=true;
                            MvpApp.devIsConnect=false;
                            EventBus.getDefault().post(message);
                            MaskDevice firstDevice = (MaskDevice) DeviceConnectedBus.getInstance(MainActivity.this).getFristDevice();
                            DeviceConnectedBus.getInstance(MainActivity.this).removeDevice(firstDevice);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Reuses the receiver if one already exists, then listens for adapter state changes and ACL
     * link events.
     */
    private void registerBluetoothReceiver() {
        // Bluetooth on/off broadcast
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        //蓝牙开关状态过滤
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        registerReceiver(mReceive, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            // unregisterReceiver throws if the receiver is not registered, so clearing the field
            // keeps a second call from reaching it.
            unregisterReceiver(mReceive);
            mReceive = null;
        }
    }
}
