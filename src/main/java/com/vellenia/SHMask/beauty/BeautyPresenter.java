/*
 * Loads one page of records over HTTP GET and reports the outcome to the attached view. The query
 * carries the page size, the fixed MvpApp.PRODUCT_ID, the yyyyMMddHHmmss cutoff and newOrOld, and
 * the stored Cookie goes in a header. A status of "200" is parsed with Gson and passed to
 * getDataSuccess, with isAll true when the page holds no records. Network errors, other statuses
 * and exceptions go to getDataFail, but only when isShowToast is true.
 */
package com.vellenia.SHMask.beauty;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.http.BaseBeanArrary;
import com.vellenia.SHMask.beauty.bean.DataBean;
import com.vellenia.SHMask.beauty.bean.RecordsBean;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 美容列表
 */
public class BeautyPresenter extends BasePresenterImpl<BeautyContract.View> implements BeautyContract.Presenter{
    @Override
    public void getBeautyData(final boolean isShowToast, String limit, String cutTime, String newOrOld, final boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", limit);
        //写死一个固定值
        params.put("productId", MvpApp.PRODUCT_ID);
        params.put("limit", limit);
        params.put("cutTimeYYYYMMddHHmmss", cutTime);
        params.put("newOrOld", newOrOld);
        Map<String,String> headerMap = new HashMap<>();
        // The Cookie kept in SPUtils is sent with each request.
        headerMap.put("Cookie",SPUtils.get("Cookie","")) ;
        OkhttpUtil.okHttpGet("https://app.example/api/app/tips/getTipsList", params,headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // mView is checked because the callback can arrive after the view has detached;
                // failures stay silent when isShowToast is false.
                if (mView != null) {
                    if (isShowToast) {
                        //请求失败
                        mView.getDataFail(MvpApp.ERROR_MESSAGE);
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    //校验
                    LogUtils.e(response);
                    JSONObject data = new JSONObject(response);
                    // status is read with getString, so both a string "200" and a numeric 200 in
                    // the JSON match.
                    if (data.getString("status").equals("200")) {
                        Type type = new TypeToken<BaseBeanArrary<DataBean<RecordsBean>>>() {
                        }.getType();
                        BaseBeanArrary<DataBean<RecordsBean>> dataBean = new Gson().fromJson(response, type);
                        // A null data object reports nothing to the view, so its loading
                        // indicators stay as they were.
                        if (dataBean.getData() != null) {
                            if (mView != null) {
                                // An empty records array is the end-of-list signal: isAll true
                                // tells the fragment there is nothing more to append.
                                if (dataBean.getData().getRecords().size() != 0) {
                                    mView.getDataSuccess(dataBean.getData().getRecords(), false,isRefresh);
                                } else {
                                    mView.getDataSuccess(dataBean.getData().getRecords(), true,isRefresh);
                                }
                            }
                        }
                    } else {
                        if (mView != null) {
                            if (isShowToast) {
                                //请求失败
                                mView.getDataFail(data.getString("message"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including malformed JSON or a null records list, is reported
                    // with a fixed unknown-error message.
                    if (mView != null) {
                        if (isShowToast) {
                            //请求失败
                            mView.getDataFail("未知异常");
                        }
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
