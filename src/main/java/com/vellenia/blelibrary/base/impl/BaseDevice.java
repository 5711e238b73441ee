/*
 * Wraps one connected BluetoothGatt for a single device address and lets subclasses supply the
 * service, notify and write characteristic UUIDs. The constructor registers a callback helper with
 * the shared BleManager, which relays events for every device, so each callback is filtered by
 * mMac. On connect it enables notifications after a delay. sendCommand stores a reply parser and
 * receiver, then writes hex bytes to the write characteristic. Incoming notify packets pass
 * through analysisData to the real-time listener, the parser and a subclass hook, and the receiver
 * is released one second after the last matching reply. cleanObject must be called to stop the
 * manager dispatching to this instance.
 */
package com.vellenia.blelibrary.base.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface.RealTimeDataInterface;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface.ReturnDataInterface;
import com.vellenia.blelibrary.base.interfaces.DeviceInterface;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.exception.SjtyException;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.server.BleCallbackInterface;
import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class BaseDevice implements DeviceInterface{

    /**
     * Set true by connectedSuccessCallBack and false by disConnectedCallBack; it is not the same
     * check as isConnectend, which asks the system for the live state.
     */
    private  boolean  bleConnectionStatus=false;
    /**
     * Each matching reply pushes this message back by COMPLETE_DELAY ms, so completion means 1000
     * ms with no further matching reply.
     */
    private static final int WHAT_RECEIVE_COMPLETE = 0x10;
    private static final int COMPLETE_DELAY = 1000;
    /**
     * Non-null exactly while real-time polling is scheduled; stopRealTime nulls it so
     * startRealTime can schedule again.
     */
    private Timer timer;

    private static final String TAG = "BaseDevice";
    public  BluetoothDevice mBluetoothDevice;
    /**
     * 返回的数据接口
     * **/
    private NotificationFilsh notificationFilsh;
    /**
     * Receiver for the command currently awaiting replies; every sendCommand replaces it, and the
     * completion message clears it.
     */
    private ReturnDataInterface mReturnDataInterface;
    private BluetoothGatt bluetoothGatt;
    public String mMac;
    private AnalyticDataInterface mAnalyticDataInterface;
    /**
     * Gets every raw hex packet from this device, whatever its header, until stopRealTime clears
     * it.
     */
    private RealTimeDataInterface mRealTimeDataInterface;
    public BleManager bleManager;
    private BleCallbackInterface bleCallbackInterface;

    public Context mContext;


    public DeviceOffListener listener;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so a
     * BaseDevice must be created on a thread that has one, usually the main thread.
     */
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing both the receiver and the parser here means later packets with the same
            // header no longer reach a command that has already finished.
            if (msg.what == WHAT_RECEIVE_COMPLETE) {

                if (mReturnDataInterface != null) {
                    // 通知结束
                    mReturnDataInterface.receiveComplete();
                    // 发送指令结束，清除回调
                    mReturnDataInterface = null;
                }

                if (mAnalyticDataInterface!=null){
                    mAnalyticDataInterface=null;
                }
            }

        }
    };

    public void setListener(DeviceOffListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the device and address from the gatt, so it must be non-null. From here until
     * cleanObject, BleManager keeps a reference to this instance through bleCallbackHelper.
     */
    public BaseDevice(Context context,BluetoothGatt bluetoothGatt) {
        // 获取当前的配置对象。
        this.mContext=context;
        mMac= bluetoothGatt.getDevice().getAddress();
        // 初始化当前蓝牙配置管理器
        bleManager = BleManager.getInstance(context);
        // 设置当前接口的蓝牙
        this.bluetoothGatt = bluetoothGatt;
        mBluetoothDevice= bluetoothGatt.getDevice();
        bleManager.registerCallback(bleCallbackHelper);

    }

    /**
     * 是否连接
     * **/
    public boolean isConnectend(){
        if (mBluetoothDevice==null){
            return false;
        }
        // Queries the system BluetoothManager for the GATT state of the device, so it can differ
        // from bleConnectionStatus, which only follows the callbacks.
        return  bleManager.getmBluetoothManager().getConnectionState(mBluetoothDevice,BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**设置回调*/
    public  void  setBleCallbackInterface(BleCallbackInterface bleCallbackInterface) {
        this.bleCallbackInterface = bleCallbackInterface;
    }

    /**连接的状态*/
    public boolean isBleConnectionStatus() {
        return bleConnectionStatus;
    }

    /**
     * 创建一个BleCallbackHelper，ble的回调。
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        // A packet is handled only when it comes from mMac and its UUID equals getNotifyUUID,
        // ignoring case. It is parsed first and then forwarded to the external callback.
        @Override
        public void nofifyValueCallBack(String serviceUuid, BluetoothGatt gatt, byte[] value) {
            super.nofifyValueCallBack(serviceUuid, gatt, value);

            BluetoothDevice bleDevice = gatt.getDevice();
            if (bleDevice.getAddress().equals(mMac)&&serviceUuid.equalsIgnoreCase(getNotifyUUID())) {
                analysisData(serviceUuid, gatt, value);
                if (bleCallbackInterface!=null){
                    bleCallbackInterface.nofifyValueCallBack(serviceUuid,gatt,value);
                }
            }
        }

        // The order is: external callback first, then the flag is cleared, then the listener gets
        // onOff(false), and last the subclass disConnected hook runs.
        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            BluetoothDevice bleDevice = gatt.getDevice();
            if (bleDevice.getAddress().equals(mMac)) {
                if (bleCallbackInterface!=null){
                    bleCallbackInterface.disConnectedCallBack(gatt);
                }
                bleConnectionStatus=false;
                if (listener!=null){
                    listener.onOff(false);
                }
                disConnected(gatt);

            }
        }

        // A successful connection of this address marks the device connected and schedules
        // notification enabling through setNotification.
        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            BluetoothDevice bleDevice = gatt.getDevice();
            if (bleDevice.getAddress().equals(mMac)) {
                if (bleCallbackInterface!=null){
                    bleCallbackInterface.connectedSuccessCallBack(gatt);
                }
                bleConnectionStatus=true;
                // 这里作为蓝牙的自动。连接成功之后连接通知
                setNotification(true);
            }
        }

        // An error on this address only runs the subclass disConnected hook; it does not clear
        // bleConnectionStatus or notify the listener.
        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            if (gatt.getDevice().getAddress().equals(mMac)) {
                disConnected(gatt);
            }
        }
    };

    /**
     * 设置通知
     **/
    public void setNotification(final boolean enabled) {
        // Each new Handler binds to the calling thread's Looper. Notifications are enabled 500 ms
        // after the call, and notificationFilsh is told 300 ms after that, so 800 ms after the
        // call in all.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setCharacteristicNotification(getNotifyUUID(), enabled);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (notificationFilsh != null) {
                            notificationFilsh.notificationFilsh(getNotifyUUID());
                        }
                    }
                }, 300);
            }
        }, 500);
    }

    /**
     * 设置通知的回调
     **/
    public void setNotificationFilsh(NotificationFilsh notificationFilsh) {
        this.notificationFilsh = notificationFilsh;
    }


    /**
     * 获取当前的连接的Gatt
     **/
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }


    /**
     * 设置Notification通知。
     **/
    private void setCharacteristicNotificationIndicate(String characterUuids,boolean enable) {
        // Takes the same steps as setCharacteristicNotification but writes
        // ENABLE_INDICATION_VALUE. It throws SjtyException when the gatt or the service is missing
        // instead of returning.
        if (bluetoothGatt == null) {
            throw new SjtyException("连接池中没有找到Gatt==bluetoothGatte==" + bluetoothGatt);
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));

        if (bluetoothGattService == null) {
            throw new SjtyException("没有发现服务");
        }
        BluetoothGattCharacteristic rx = bluetoothGattService.getCharacteristic(UUID.fromString(characterUuids));

        bluetoothGatt.setCharacteristicNotification(rx, enable);
        int permisiion=rx.getProperties();
        Log.d(TAG, "permisiion=" + permisiion);
        // The value is written to every descriptor of the characteristic that has a UUID. The
        // boolean from writeDescriptor is only logged, so a rejected write raises nothing.
        for (BluetoothGattDescriptor descriptor : rx.getDescriptors()) {
            if (descriptor.getUuid() != null) {
                if (enable) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success=bluetoothGatt.writeDescriptor(descriptor);
                Log.d(TAG, "success==" + success);
            }
        }
    }
    /**
     * 设置Notification通知。
     **/
    private void setCharacteristicNotification(String characterUuids,boolean enable) {
        // Only a missing gatt throws. A missing service or characteristic makes the method return
        // quietly.
        if (bluetoothGatt == null) {
            throw new SjtyException("连接池中没有找到Gatt==bluetoothGatt=" + bluetoothGatt);
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));

        if (bluetoothGattService == null) {
            // When the service is absent, the gatt is handed to BleManager.remodeAutoConnectedGatt
            // and mMac is removed from DeviceConnectedBus before returning.
            BleManager.getInstance(mContext).remodeAutoConnectedGatt(bluetoothGatt);
            DeviceConnectedBus.getInstance(mContext).removeDevice(mMac);
            return;
        }
        BluetoothGattCharacteristic rx = bluetoothGattService.getCharacteristic(UUID.fromString(characterUuids));
        if (rx==null){
            return;
        }
        // On Android, setCharacteristicNotification only enables local delivery of the values. The
        // descriptor write below is what asks the peripheral to send them.
        bluetoothGatt.setCharacteristicNotification(rx, enable);
        for (BluetoothGattDescriptor descriptor : rx.getDescriptors()) {
            if (descriptor.getUuid() != null) {
                if (enable) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success=bluetoothGatt.writeDescriptor(descriptor);
                LogUtils.debug("BaeDevice", "success=" + success);
            }
        }
    }


    /**
     * 发送数据,被发送的数据是十六进制字符串格式。
     **/
    protected <T>void sendCommand(String hex, ReturnDataInterface<T> returnDataInterface,AnalyticDataInterface<T> analyticDataInterface) {
        // Overwriting the receiver and parser means any earlier command still waiting loses its
        // remaining replies. This overload always turns data splitting off in BleManager.
        this.mReturnDataInterface=returnDataInterface;
        this.mAnalyticDataInterface=analyticDataInterface;
        bleManager.setiSpiltData(false);
        byte[]value=StringHexUtils.hexStr2Bytes(hex);
        writeData(value);
    }

    /**
     * 发送数据,被发送的数据是Byte格式。
     **/
    private void writeData(byte[] value) {
        // Looks up the service and the write characteristic again on every call. It throws
        // SjtyException if the gatt, the service or the characteristic is missing. The result of
        // writeCharacteristic is only logged, so a refused write raises nothing.
        if (bluetoothGatt == null) {
            throw new SjtyException("连接池中没有找到Gatt bluetoothGatt==" + bluetoothGatt);
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
        if (bluetoothGattService == null) {
            throw new SjtyException("没有发现服务");
        }

        BluetoothGattCharacteristic tx = bluetoothGattService.getCharacteristic(UUID.fromString(getWriteUUID()));
        if (tx != null) {
            tx.setValue(value);
            boolean isPostSuccess = bluetoothGatt.writeCharacteristic(tx);
            LogUtils.debug(TAG, "sjty APP发送数据-- " + StringHexUtils.Bytes2HexString(value) + "---" + isPostSuccess);
        } else {
            throw new SjtyException("服务中没有发现写的特性");

        }
    }




    /**
     * 发送数据,被发送的数据是十六进制字符串格式。
     **/
    public <T> void sendCommand(String hex, ReturnDataInterface<T> returnDataInterface,AnalyticDataInterface<T> analyticDataInterface,String splitHandNotify) {
        this.mReturnDataInterface=returnDataInterface;
        this.mAnalyticDataInterface=analyticDataInterface;
        bleManager.setiSpiltData(false);
        byte[]value=StringHexUtils.hexStr2Bytes(hex);
        writeData(value);
    }
    /**
     * 发送数据,被发送的数据是十六进制字符串格式。
     **/
    public <T> void sendCommand(String hex,boolean splitData, ReturnDataInterface<T> returnDataInterface,AnalyticDataInterface<T> analyticDataInterface) {
        this.mReturnDataInterface=returnDataInterface;
        this.mAnalyticDataInterface=analyticDataInterface;
        // The only overload that lets the caller choose BleManager's split-data setting before the
        // write.
        bleManager.setiSpiltData(splitData);
        byte[]value=StringHexUtils.hexStr2Bytes(hex);
        writeData(value);
    }

    /**
     * 获取Service对应的UUID
     **/
    public abstract String getServiceUUID();

    /**
     * 获取Notify对应的UUID
     **/
    public abstract String getNotifyUUID();

    /**
     * 获取Write对应的UUID
     **/
    public abstract String getWriteUUID();

    @Override
    public boolean isTimerRunning() {
        return timer != null;
    }
    /**
     * 强制停止实时获取数据
     */
    @Override
    public void stopRealTime() {
        // Cancelling stops all future runs. mRealTimeDataInterface is also cleared, so raw packets
        // stop being forwarded as well.
        if (timer != null) {
            timer.cancel();
            mRealTimeDataInterface = null;
            timer = null;
        }
    }

    /**
     * 实时同步数据
     *
     * @param timeSychronizeInterval 每隔多少时间发送一次
     */
    @Override
    public void startRealTime(long timeSychronizeInterval, RealTimeDataInterface realTimeDataInterface) {
        // The listener is replaced even when a timer already exists. In that case the method
        // returns without rescheduling, so a new interval takes effect only after stopRealTime.
        this.mRealTimeDataInterface = realTimeDataInterface;
        if (timer==null) {
            timer = new Timer();
        }else {
            return;
        }

        // With a delay of 0 the first run starts at once, then repeats every
        // timeSychronizeInterval ms on the Timer's own thread. Timer.schedule rejects a period of
        // zero or less with IllegalArgumentException.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                realTimeSynchronization();
            }
        }, 0, timeSychronizeInterval);
    }

    @Override
    public <T> void analysisData(String serviceUuid, BluetoothGatt gatt, byte[] value) {
        String mac=gatt.getDevice().getAddress();
        if (mMac.equals(mac)){
            String hex = StringHexUtils.Bytes2HexString(value);
            LogUtils.debug("BaseDevice", "接收数据==" + hex);
            if (mRealTimeDataInterface!=null)
            mRealTimeDataInterface.returnValue(hex);
            if (mAnalyticDataInterface!=null){
                // Compares only the leading characters of the reply with getTopString(), so a
                // reply "A50301" matches a top string "A5". The length of the top string sets how
                // many hex characters are taken; a shorter reply is taken whole and does not match.
                String topString=hex.substring(0,Math.min(hex.length(),mAnalyticDataInterface.getTopString().length()));
                String nofitiUuid=mAnalyticDataInterface.notifiUuId();
                  // A reply is accepted only when its header matches and the notifying UUID equals
                  // the parser's notifiUuId, both ignoring case.
                  if (topString.equalsIgnoreCase(mAnalyticDataInterface.getTopString())&&serviceUuid.equalsIgnoreCase(nofitiUuid)){
                      // The parser turns the whole hex string into a value of the command's type,
                      // and the receiver gets that value once for each accepted packet.
                      Object t=mAnalyticDataInterface.analyticData(hex);
                      if (mReturnDataInterface!=null){
                          mReturnDataInterface.returnValue(t);
                      }
                      // Removing before sending restarts the countdown. For example, replies at 0
                      // ms and 600 ms lead to receiveComplete at 1600 ms.
                      mHandler.removeMessages(WHAT_RECEIVE_COMPLETE);
                      mHandler.sendEmptyMessageDelayed(WHAT_RECEIVE_COMPLETE, COMPLETE_DELAY);
                  }
            }
            // The subclass hook sees every packet from this address, matched or not, after the
            // real-time and parser handling.
            analysisData(serviceUuid,value);
        }
    }

    /**清理对象**/
    public void  cleanObject(){
        // Without this call, BleManager keeps this instance registered and keeps routing callbacks
        // to it.
        bleManager.unRegisterCallback(bleCallbackHelper);
    }


    /**清理对象**/
    public void  cleanBluetoothGatt(){
        // After this, writeData and both notification setters throw SjtyException because the gatt
        // is null.
        bluetoothGatt = null;
    }

    /**其他类型的数据分析*/
    public void analysisData(String serviceUuid, byte[] value){

    };
    /**断开连接之后需要做的事情*/
    public void disConnected(BluetoothGatt gatt){

    };

    /**
     * 定时每隔的时间发送
     **/
    public void realTimeSynchronization() {

    }

    /**
     * In this class, onOff is called only from the disconnect callback, always with false.
     */
    public interface DeviceOffListener{
        public void onOff(boolean isOff);
    }
}
