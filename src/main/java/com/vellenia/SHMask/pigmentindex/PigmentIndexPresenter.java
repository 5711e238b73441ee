/*
 * Fetches the latest skin record with a GET that carries the stored cookie. It turns the JSON
 * reply into an OilRecord and hands it to the view, or shows a message for an error status, empty
 * data or a failed request.
 */
package com.vellenia.SHMask.pigmentindex;

import com.google.gson.Gson;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.pigmentindex.bean.OilRecord;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PigmentIndexPresenter  extends BasePresenterImpl<PigmentIndexContract.View> implements PigmentIndexContract.Presenter {
    @Override
    public void getLast() {
        Map<String, String> map = new HashMap<>();
        // The cookie comes from SPUtils and defaults to an empty string when none is stored.
        map.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpGet("https://app.example/api/app/facialMask/getLast", null, map,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        //请求失败
                        if (mView != null) {
                            mView.showToast("网络错误，请检查是否有网络");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(response);
                        try {
                            JSONObject jsonObject =new JSONObject(response);
                            // getString returns the data field as text, so an empty JSON array
                            // reads as "[]" and no record is parsed. A missing data key or a
                            // malformed reply throws JSONException, which is only printed, so the
                            // screen shows nothing.
                            if (!jsonObject.getString("data").equals("[]")) {
                                Gson gson = new Gson();
                                OilRecord oilRecord = gson.fromJson(response, OilRecord.class);
                                // Status 200 means success; any other status shows the server's
                                // message instead.
                                if (oilRecord.getStatus() == 200) {
                                    if (mView != null) {
                                        mView.setData(oilRecord);
                                    }
                                } else {
                                    if (mView != null) {
                                        mView.showToast(oilRecord.getMessage());
                                    }
                                }
                            }else {
                                // This toast goes straight through ToastUtil, not through the
                                // view.
                                ToastUtil.showShortToast("暂无数据");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
