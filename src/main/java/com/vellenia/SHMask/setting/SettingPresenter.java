/*
 * Sends the settings screen's two network requests with the saved session cookie and reports
 * results back through the view. loginOut posts a logout and counts only a status of "202" as
 * success. Any other status, a parse error or a network failure gives the same retry toast.
 * checkVersion asks for the latest Android version. With status "200" it passes the parsed
 * AppVersion to the view when data is present, or shows a no-update toast when data is null.
 */
package com.vellenia.SHMask.setting;

import com.google.gson.Gson;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.fastlogin.bean.BaseBean;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.setting.bean.AppVersion;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPresenter extends BasePresenterImpl<SettingContract.View> implements SettingContract.Presenter {
    @Override
    public void loginOut() {
        Map<String, String> headers = new HashMap<>();
        // The session cookie comes from stored preferences. If none was saved, the default empty
        // string is sent as the Cookie header.
        headers.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPost("https://app.vendor.example/sjtyApi/app/logout", null, headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                mView.showToast("退出失败，请重试");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // An OkHttp body can be read only once, so it is kept in a local string and
                    // used for both logging and parsing.
                    String string = response.body().string();
                    LogUtils.e(string);
                    Gson gson = new Gson();
                    BaseBean basebean = gson.fromJson(string, BaseBean.class);
                    // The status is compared as exact text, so "200" here counts as failure. A
                    // missing status makes getStatus return null, and the exception that follows
                    // lands in the catch below, which shows the same retry toast.
                    if (basebean.getStatus().equals("202")) {
                        mView.loginOutSuccess("您已退出,请重新登录");
                        return;
                    }
                    mView.showToast("退出失败，请重试");
                } catch (Exception e) {
                    mView.showToast("退出失败，请重试");
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void checkVersion() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpGet("https://app.vendor.example/sjtyApi/app/appVersion/lastVersion?productId=1&devicePlatform=android", null, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.showToast(MvpApp.ERROR_MESSAGE);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only status "200" reaches the view. isNull is true both for a missing "data"
                    // key and for an explicit JSON null.
                    if (status.equals("200")) {
                        if (!jsonObject.isNull("data")) {
                            Gson gson = new Gson();
                            // The whole response is parsed into AppVersion, whose getData gives
                            // the view the fields it checks.
                            AppVersion appVersion = gson.fromJson(response, AppVersion.class);
                            JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                            String appUrl = "https://app.vendor.example/webFile/file/" + dataObject.getString("appUrl");
                            mView.checkVersionSuccess(appVersion);
                        } else {
                            mView.showToast("暂无更新");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
