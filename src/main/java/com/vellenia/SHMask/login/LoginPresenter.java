/*
 * Checks whether the saved "Cookie" session is still valid by posting it as a header to
 * checkSession with no form parameters. A "200" status sends the view to checkSessionSuccess. Any
 * other status, a network failure or a reply that can't be read calls showFragment with a toast,
 * so the login screen leaves its loading state in every case while the view is attached. With no
 * saved cookie it returns without calling the view.
 */
package com.vellenia.SHMask.login;

import com.google.gson.Gson;
import com.vellenia.SHMask.fastlogin.bean.BaseBean;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginPresenter extends BasePresenterImpl<LoginContract.View> implements LoginContract.Presenter {

    @Override
    public void checkSession() {
        Map<String, String> stringMap = new HashMap<>();
        String cookie = SPUtils.get("Cookie", "");
        // Returning here leaves the view untouched, so the caller must check the cookie first or
        // its loading dialog stays open; LoginActivity only calls this with a non-empty cookie.
        if (cookie.equals("")) {
            return;
        }
        stringMap.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPost("https://app.example/sjtyApi/app/checkSession", null, stringMap, new CallBackUtil.CallBackDefault() {

            @Override
            public void onFailure(Call call, final Exception e) {
                if (mView != null) {
                    mView.showFragment();
                    mView.showToast("网络连接出错，请检查当前是否有网络");
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String requestData = response.body().string();
                    LogUtils.e(requestData);
                    JSONObject jsonObject = new JSONObject(requestData);

                    String status = jsonObject.getString("status");
                    if (status != null) {
                        // The body is parsed a second time, into BaseBean, to compare its status
                        // with the string "200".
                        BaseBean baseBean = new Gson().fromJson(requestData, BaseBean.class);
                        if (baseBean.getStatus().equals("200")) {
                            if (mView != null) {
                               mView.checkSessionSuccess();
                            }
                        } else {
                            if (mView != null) {
                                // Any non-"200" status counts as an expired session, and the login
                                // tabs are shown instead.
                                mView.showToast("登录信息已过时，请重新登录");
                                mView.showFragment();
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.showFragment();
                            mView.showToast("未知异常");
                        }
                    }
                } catch (Exception e) {
                    // Catches body-reading and JSON errors, including a reply with no "status"
                    // field, and falls back to the login tabs.
                    if (mView != null) {
                        mView.showFragment();
                        mView.showToast("未知异常");
                    }
                    e.printStackTrace();
                }
            }
        });
    }


}
