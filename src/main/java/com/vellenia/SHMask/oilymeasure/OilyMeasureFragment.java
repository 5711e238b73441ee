/*
 * Drives the skin measuring screen. A start tap asks the presenter for a moisture check while a
 * loading dialog shows, and the presenter's callback fills in moisture, oil and an elasticity
 * rating. The results are then posted to the server and a reward request is sent. A full-screen
 * dialog repeats the results, with buttons that share its panel as an image to WeChat chat or
 * Moments. A Bluetooth broadcast receiver, registered in init and removed in onDestroy, clears the
 * shared MvpApp.devIsConnect flag and hides the loading dialog when Bluetooth turns off or the
 * device drops.
 */
package com.vellenia.SHMask.oilymeasure;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.utils.InputUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.SHMask.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.impl.BaseDevice;

/**
 * Describe 测量页面
 */

public class OilyMeasureFragment extends BaseFragment<OilyMeasureContract.View, OilyMeasurePresenter> implements OilyMeasureContract.View, View.OnClickListener {
    private TextView macName;
    private TextView moistureTv;
    private TextView oilTv;
    private TextView elasticityTv;
    private TextView starTv;
    /**
     * Created on first registration and set back to null on unregister, so a repeated unregister
     * call does nothing.
     */
    private BluetoothStateBroadcastReceive mReceive;
    /** 微信第三方分享 */
    private IWXAPI api;
    /** 页面加载动画 */
    private LoadDialog loadDialog;
    /**
     * Rebuilt on each successful measurement; the cancel button dismisses the most recently built
     * one.
     */
    private Dialog customDialog;
    private View dialogView;

    public static OilyMeasureFragment newInstance() {
        return new OilyMeasureFragment();
    }

    @Override
    protected int getLayOutId() {
        return R.layout.layout_fragment_oily;
    }

    /**
     * 初始化数据等操作
     */
    @Override
    protected void init(View root, Bundle savedInstanceState) {
        // Registering here ties the receiver to the fragment's lifetime, and onDestroy unregisters
        // it from the same activity.
        registerBluetoothReceiver();
        loadDialog = new LoadDialog(getActivity());
        loadDialog.setText("正在测量，请稍后。。。");
        loadDialog.isLoadTvShow(true);
        // The handle is created and registered with the app id on each init. share checks it for
        // null and for an installed WeChat app before sending anything.
        api = WXAPIFactory.createWXAPI(getActivity(), WXEntryActivity.WX_APP_ID,true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
    }

    /**
     * 初始化布局等操作
     */
    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        macName = root.findViewById(R.id.macName);
        // The device name comes from the hosting activity's "macName" intent extra; when it is
        // absent, the layout's default text stays.
        if (getActivity().getIntent() != null && getActivity().getIntent().getStringExtra("macName") != null) {
            macName.setText(getActivity().getIntent().getStringExtra("macName"));
        }
        moistureTv = root.findViewById(R.id.moistureTv);
        oilTv = root.findViewById(R.id.oilTv);
        elasticityTv = root.findViewById(R.id.elasticityTv);
        starTv = root.findViewById(R.id.startTv);
        starTv.setOnClickListener(this);


    }


    /**
     * 显示提示信息
     */
    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTv:
                // The check starts only while the shared flag says a device is connected. The
                // loading dialog shown here is hidden by moistureCheckSuccess, or by the receiver
                // when Bluetooth turns off or the device disconnects.
                if (MvpApp.devIsConnect) {
                    loadDialog.show();
                    mPresenter.moistureCheck();
                } else
                    ToastUtil.showShortToast("蓝牙设备未连接");
                break;
        }
    }

    private void registerBluetoothReceiver() {
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        getActivity().registerReceiver(mReceive, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            getActivity().unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    /**
     * 接收蓝牙广播
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //蓝牙广播的动作和蓝牙设备
            String action = intent.getAction();
            // Only the disconnect case uses this device; for adapter state changes this extra is
            // normally absent and the value is null.
            final BluetoothDevice blueDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra yields 0, which matches none of the adapter state
                    // constants, so nothing changes.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            break;
                        // Turning the adapter off drops the link, so the flag is cleared and any
                        // pending loading dialog is closed.
                        case BluetoothAdapter.STATE_OFF:
                            MvpApp.devIsConnect = false;
                            loadDialog.dismiss();
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    BaseDevice device = DeviceConnectedBus.getInstance(getActivity()).getFristDevice();
                    // Ignores disconnects from other Bluetooth devices. The connection counts as
                    // lost only when no device is on the bus, or when the dropped address equals
                    // its mMac. For example, a headset dropping while the measuring device stays
                    // connected leaves the flag set.
                    if (device != null && !device.mMac.equals(blueDevice.getAddress())) break;
                    MvpApp.devIsConnect = false;
                    loadDialog.dismiss();
                    break;

            }
        }
    }

    /** 检测成功回调
     *
     * @param moisture 皮肤水份
     * @param oil 皮肤油份
     */
    @Override
    public void moistureCheckSuccess(final int moisture, final int oil) {
        loadDialog.dismiss();
        moistureTv.setText("皮肤水份:" + moisture + "%");
        oilTv.setText("皮肤油份:" + oil + "%");
        // The rating uses moisture alone: below 45 gets one text, 45 to 59 a second, and 60 and
        // above the third. A reading of 50 gets the middle text.
        if (moisture < 45) {
            elasticityTv.setText("皮肤弹性:皮肤需改善");
        } else if (moisture < 60) {
            elasticityTv.setText("皮肤弹性:皮肤弹性较好");
        } else {
            elasticityTv.setText("皮肤弹性:皮肤弹性很好");
        }
        // Values are sent as strings, with oil first to match addOilRecord(oil, water).
        mPresenter.addOilRecord("" + oil, "" + moisture);
        mPresenter.addIntegral();
        // The dialog copies the labels written just above, so this call must come after the three
        // setText calls.
        initDialog(moistureTv.getText().toString(), oilTv.getText().toString(), elasticityTv.getText().toString());
    }
    private void initDialog(String moistureText, String oilText, String elasticityText) {
        customDialog = new Dialog(getActivity(), R.style.dialog);
        dialogView = getLayoutInflater().inflate(R.layout.measure_allfinish_layout, null);
        TextView moistureTv,oilTv,elasticityTv,cancelTv;
        // Declared final so the share click handlers can capture it; this panel is what gets
        // turned into the shared image.
        final LinearLayout sharedImage = dialogView.findViewById(R.id.sharedImage);
        LinearLayout sharedFriends = dialogView.findViewById(R.id.sharedFriends);
        LinearLayout sharedFriendsCircle = dialogView.findViewById(R.id.sharedFriendsCircle);
        moistureTv = dialogView.findViewById(R.id.moistureTv);
        oilTv = dialogView.findViewById(R.id.oilTv);
        elasticityTv = dialogView.findViewById(R.id.elasticityTv);
        cancelTv = dialogView.findViewById(R.id.cancelTv);
        sharedFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWXSceneSession(sharedImage);
            }
        });
        sharedFriendsCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWXSceneTimeline(sharedImage);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        moistureTv.setText(moistureText);
        oilTv.setText(oilText);
        elasticityTv.setText(elasticityText);
        customDialog.setContentView(dialogView);
        Window win = customDialog.getWindow(); //得到dialog的窗口
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With both dimensions MATCH_PARENT, the result dialog covers the whole screen, unlike the
        // wrap-content selection dialogs.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        customDialog.show();
    }

    @Override
    public void showCustomToast() {
        ToastUtil.toast();
    }

    /** 微信分享场景 */
    public enum SHARE_TYPE {Type_WXSceneSession, Type_WXSceneTimeline }
    public void shareWXSceneSession(View v){
        share(SHARE_TYPE.Type_WXSceneSession,v);
    }
    public void shareWXSceneTimeline(View v){
        share(SHARE_TYPE.Type_WXSceneTimeline,v);
    }

    private String buildTransaction(final String type) {
        // Builds a transaction id by appending the current milliseconds to the type, giving
        // "imgshareappdata" followed by the millisecond digits. A null type yields the digits
        // alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    private void share(SHARE_TYPE shareType,View v){
        // The view is drawn twice: once at full size for the image, and once more to be compressed
        // into thumbData.
        WXImageObject imageObject = new WXImageObject(convertViewToBitmap(v));
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.thumbData = InputUtils.bmpToByteArray(convertViewToBitmap(v), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        // The enum value picks the WeChat scene, either a chat session or the Moments timeline.
        switch (shareType) {
            case Type_WXSceneSession:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case Type_WXSceneTimeline:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        // If the app is not installed, the request is never sent and a toast is shown instead.
        if(api!=null &&api.isWXAppInstalled()){
            api.sendReq(req);
        }else{
            ToastUtil.showShortToast("用户未安装微信");
        }
    }
    /** 将一个view转换成bitmap类型 **/
    public Bitmap convertViewToBitmap(View view) {
        // Uses the view's current laid-out size, and createBitmap throws if either dimension is 0,
        // so the view must already have been measured. The share buttons sit in the shown dialog,
        // so the panel has a size by the time a button is clicked.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view and its children onto the bitmap through the canvas.
        view.draw(canvas);
        return bitmap;
    }
}
