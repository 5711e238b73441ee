/*
 * Fetches one month of mask-use records with a GET that carries the stored cookie and a yyyyMM
 * parameter, then routes the answer to the view. A status of "200" or "201" parses the whole body
 * into SkinCareBean for getDataSuccess. Any other status shows the server's message, and a network
 * failure or unparsable body shows a fixed message. Every view call first checks mView for null.
 */
package com.vellenia.SHMask.skincareindex;

import com.google.gson.Gson;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.skincareindex.bean.SkinCareBean;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinCareIndexPresenter extends BasePresenterImpl<SkinCareIndexContract.View> implements SkinCareIndexContract.Presenter {
    @Override
    public void getByMouth(String date) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Cookie", SPUtils.get("Cookie", ""));
        // The month goes out under the key yyyyMM, for example "202403".
        params.put("yyyyMM", date);
        OkhttpUtil.okHttpGet("https://api.vendor.example/sjtyApi/app/facialMaskUseLog/getByMouth", params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null)
                    mView.showToast("网络请求错误，请检查当前是否有网络");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if (status != null) {
                        // getString also returns a numeric JSON status in text form, so a status
                        // of 200 sent as a number still matches "200".
                        if (status.equals("200") || status.equals("201")) {
                            SkinCareBean skinCareBean = new Gson().fromJson(response, SkinCareBean.class);
                            if (mView != null)
                                mView.getDataSuccess(skinCareBean);
                        } else {
                            if (mView != null)
                                mView.showToast(obj.getString("message"));
                        }
                    } else {
                        if (mView != null)
                            mView.showToast("未知异常，请重试");
                    }
                } catch (JSONException e) {
                    if (mView != null)
                        mView.showToast("未知异常，请重试");
                    e.printStackTrace();
                }
            }
        });
    }
}
