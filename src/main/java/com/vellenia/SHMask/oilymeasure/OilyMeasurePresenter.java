/*
 * Connects the measuring screen to the device and the server. moistureCheck asks the first
 * connected device on the bus for a reading and hands the parsed moisture and oil to the view. The
 * fragment then calls addOilRecord and addIntegral, each of which posts a JSON body with a Cookie
 * header read from stored settings. Only the reward request reports back to the view, and it
 * checks mView first because the reply may arrive after the view has detached.
 */
package com.vellenia.SHMask.oilymeasure;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe 水油处理
 */

public class OilyMeasurePresenter extends BasePresenterImpl<OilyMeasureContract.View> implements OilyMeasureContract.Presenter {

    /** 水分检测 */
    @Override
    public void moistureCheck() {
        //已连接的设备
        MaskDevice mMask = (MaskDevice) DeviceConnectedBus.getInstance(MvpApp.mCtx).getFristDevice();
        // When no device is connected, nothing is requested and the view gets no callback.
        if (mMask != null) {
            mMask.moistureCheck(new AnalyticDataInterface.ReturnDataInterface() {
                @Override
                public void returnValue(Object data) {
                    String value = data.toString();
                    // The reply's text must be at least 10 characters long. Characters 6–7 are
                    // converted to moisture and 8–9 to oil by sixteenStr2Ten; a shorter string
                    // makes substring throw.
                    int Moisture = StringHexUtils.sixteenStr2Ten(value.substring(6, 8)); //皮肤水份
                    int Oil = StringHexUtils.sixteenStr2Ten(value.substring(8, 10)); //皮肤油份
                    mView.moistureCheckSuccess(Moisture, Oil);
                }

                @Override
                public void receiveComplete() {
                }
            });
        }
    }
    /**
     * 完成测肤获取积分
     */
    @Override
    public void addIntegral() {
        // The amount is fixed in code and sent as a string together with the app's product id.
        String integral = "10";
        JSONObject jsonObject = new JSONObject();
        Map<String, String> headerMap = new HashMap<>();
        // If put throws, the exception is only printed and the request still goes out with the
        // fields already added.
        try {
            jsonObject.put("integral", integral);
            jsonObject.put("productId", MvpApp.PRODUCT_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cookie is read through SPUtils under the key "Cookie"; with nothing stored, an empty
        // header value is sent.
        headerMap.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPostJson("https://api.maskshop.example/appApi/app/integral/add", jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Status is compared as a string: "200" or "201" shows the custom toast, and
                    // anything else shows the server's message field. A reply lacking either field
                    // lands in the caught JSONException with no toast.
                    if (status.equals("200") || status.equals("201")) {
                        if (mView != null) {
                            mView.showCustomToast();
                        }
                    } else {
                        if (mView != null) {
                            mView.showToast(jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 皮肤油脂/水分存入
     */
    @Override
    public void addOilRecord(String oil, String water) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values arrive as decimal strings from the fragment, for example "32" and "58".
            jsonObject.put("oil", oil);
            jsonObject.put("water", water);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPostJson("https://api.maskshop.example/appApi/app/facialMask/add", jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // The reply is only logged; neither success nor failure reaches the view.
                LogUtils.d(response);
            }
        });
    }
}
