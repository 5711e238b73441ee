/*
 * Drives one connected GATT link to the mask. Each public command method builds a hex text frame
 * beginning with AAA2 and ending with FF, then passes it to the inherited sendCommand with the
 * caller's callback and a parser that returns the reply text unchanged. Incoming data arrives in
 * analysisData, which picks out frames starting with BBB1F1, stores mode, time and level in the
 * public fields and reports them to the single OnDataBlackListening listener. The three UUID
 * overrides supply the service, notify and write characteristic UUIDs.
 */
package com.vellenia.SHMask.bean;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.utils.StringHexUtils;

public class MaskDevice extends BaseDevice {
    public static final String DEVICE_NAME="Facial_mask";
    private OnDataBlackListening onDataBlackListening;

    public MaskDevice(Context mContext, BluetoothGatt gatt) {
        super(mContext, gatt);
    }
 /**
  * Last values parsed from a BBB1F1 frame; they stay 0 until one arrives.
  */
 public  int currentMode=0,time=0,level=0;
    /**
     * 切换模式
     * @param mode 工作模式
     */
    public void SetMode(int mode,int time,int level, final AnalyticDataInterface.ReturnDataInterface returnDataInterface) {

        try {
            // Only mode is encoded; the time and level parameters shadow these fields and do not
            // enter the frame. If the one-byte hex text is 02, the frame is AAA2F1020000FF.
            MaskData md = new MaskData("F1");
            md.setContentStr(StringHexUtils.ten2SixteenOfOneByte(mode));
            Log.e("mmmmmmm","发送指令"+md.getSendCmd());
            sendCommand(md.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
                @Override
                public String notifiUuId() {

                    return getNotifyUUID();
                }

                @Override
                public Object analyticData(String s) {
                    return s;
                }
                @Override
                public String getTopString() {
                    return "BBB1";
                }
            });
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * 开机或者关机
     */
    public void openingOrLight(String type, final AnalyticDataInterface.ReturnDataInterface returnDataInterface) {
        try {
            MaskData md = new MaskData("F2");
            // Empty content is padded to 000000, so the frame is AAA2F2000000FF whatever type is.
            md.setContentStr("");
            sendCommand(md.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
                @Override
                public String notifiUuId() {

                    return getNotifyUUID();
                }

                @Override
                public Object analyticData(String s) {
                    return s;
                }
                @Override
                public String getTopString() {
                    return "AAA2";
                }
            });
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * 开始工作或者停止工作
     */
    public void startOrStopWork(int  type, final AnalyticDataInterface.ReturnDataInterface returnDataInterface) {

        try {
            // type is inserted as decimal text after a 0, so only 0 to 9 keep a two-character
            // field: 1 gives AAA2F2010000FF, and 0 gives the same frame as openingOrLight.
            String data = "AAA2F20"+type+"0000"
                    + "FF";
            sendCommand(data, returnDataInterface, new AnalyticDataInterface() {
                @Override
                public String notifiUuId() {

                    return getNotifyUUID();
                }

                @Override
                public Object analyticData(String s) {
                    return s;
                }
                @Override
                public String getTopString() {
                    return "AAA2";
                }
            });
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * 肌肤检测
     *
     */
    public void moistureCheck(final AnalyticDataInterface.ReturnDataInterface returnDataInterface) {

        try {

            // Fixed frame AAA2F3010000FF; no parameters are sent.
            String data = "AAA2F301"
                    + "0000FF";
            sendCommand(data, returnDataInterface, new AnalyticDataInterface() {
                @Override
                public String notifiUuId() {

                    return getNotifyUUID();
                }

                @Override
                public Object analyticData(String s) {
                    return s;
                }
                @Override
                public String getTopString() {
                    return "BBB1";
                }
            });
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * 检查长度，不足两位前面补0
     *
     * @param data
     * @return
     */
    private String getData(String data){
        // Pads only when the input has at most one character; an empty string becomes 0, and
        // longer input is returned as is.
        if(data.length()<=1){
            data="0"+data;
        }
        return data;
    }

    private String getTowData(String data){
        // Left-pads with 0 up to four characters, e.g. 5 becomes 0005; input of four or more
        // characters is unchanged.
        for(int i = data.length();i<4;i++){
            data="0"+data;
        }
        return data;
    }



    /**
     * 设置参数
     *
     * @param gear 档位
     * @param time 时间
     */
    public void adjustmentParameter(String gear, String time, final AnalyticDataInterface.ReturnDataInterface returnDataInterface) {
        try {
            // gear and time are inserted as given, only padded, so this frame has 16 characters
            // where the others have 14: gear 3 and time 1E give AAA2F40003001EFF.
            DataContent dataContent = new DataContent("F4", getTowData(gear), getTowData(time));
            String s =  "AAA2"+ dataContent.toString()+"FF";
            Log.d("","指令" +s);
            sendCommand(s, returnDataInterface, new AnalyticDataInterface() {
                @Override
                public String notifiUuId() {

                    return getNotifyUUID();
                }

                @Override
                public Object analyticData(String s) {
                    return s;
                }
                @Override
                public String getTopString() {
                    return "AAA2";
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void setOnDataBlackListening(OnDataBlackListening onDataBlackListening) {
        this.onDataBlackListening = onDataBlackListening;
    }

    /**
     * 数据回调
     */
    @Override
    public void analysisData(String uuid, byte[] data) {
        super.analysisData(uuid,data);
        Log.e("dddd", StringHexUtils.Bytes2HexString(data)+"");
        String  substring = StringHexUtils.Bytes2HexString(data);
        // A payload shorter than three bytes does not match, and a matching frame needs six bytes
        // for the reads below. The listener must be set before such a frame arrives.
        if ((substring.substring(0,Math.min(substring.length(),6))).equalsIgnoreCase("BBB1F1")){
            onDataBlackListening.OnDataSynchronousBlack();//界面回显
            // Characters 6 to 12 hold mode, time and level as two-character pairs, each converted
            // by sixteenStr2Ten; the listener receives them in mode, level, time order, not frame
            // order.
            currentMode =StringHexUtils.sixteenStr2Ten(substring.substring(6,8));
            time =StringHexUtils.sixteenStr2Ten(substring.substring(8,10));
            level = StringHexUtils.sixteenStr2Ten(substring.substring(10,12));
            onDataBlackListening.getData(currentMode,level,time);//当前模式

        }

    }
    /**
     * 用于实现回调数据的显示
     */
    public interface OnDataBlackListening {
        void OnDataSynchronousBlack();
        void getData( int currentMode, int level,int time);
    }
    /**
     * 获取通知的UUID
     *
     * @return
     */
    @Override
    public String getNotifyUUID() {
        // Short UUID fff1 written in full with the Bluetooth base UUID; the service and write
        // UUIDs below use the same form with fff0 and fff2.
        return "0000fff1-0000-1000-8000-00805f9b34fb";
    }

    /**
     * 获取服务UUID
     *
     * @return
     */
    @Override
    public String getServiceUUID() {
        return "0000fff0-0000-1000-8000-00805f9b34fb";
    }

    /**
     * 获取写入UUID
     *
     * @return
     */
    @Override
    public String getWriteUUID() {
        return "0000fff2-0000-1000-8000-00805f9b34fb";
    }
}
