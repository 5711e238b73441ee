/*
 * Requests a verification code for an account and submits the registration form. After each
 * success it stores the server's session cookie in SPUtils under "Cookie", so later requests, such
 * as the ranking calls, can send it back. A one-minute CountDownTimer, started only when a code
 * was sent, drives the resend label on the view once per second. Code requests succeed on status
 * "200" and registration on "201"; any other status shows the server's message.
 */
package com.vellenia.SHMask.register;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.vellenia.SHMask.app.MvpApp;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends BasePresenterImpl<RegisterContract.View> implements RegisterContract.Presenter {
    /**
     * Runs 60,000 ms in total with a tick every 1,000 ms. millisUntilFinished / 1000 truncates, so
     * 42,700 ms left shows as "42s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mView != null) {
                mView.showCountDown(millisUntilFinished / 1000 + "s", false);
            }
        }

        @Override
        public void onFinish() {
            if (mView != null) {
                mView.showCountDown("获取验证码", true);
            }
            cancel();
        }
    };

    /**
     * The url comes from the caller. The account goes out as contactKey, together with fixed
     * product, language and simulation values from MvpApp.
     */
    @Override
    public void getCode(String url, String account) {
        Map<String, String> params = new HashMap<>();
        params.put("contactKey", account);
        params.put("productId", MvpApp.PRODUCT_ID);
        params.put("language", MvpApp.LANGUAGE);
        params.put("simulation", MvpApp.SIMULATION);
        OkhttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.showToast("网络连接错误，请检查网络是否可用");
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read exactly once here, because an OkHttp response body can only
                    // be consumed a single time.
                    String json = response.body().string();
                    LogUtils.e(json);
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(json, BaseBean.class);

                    if (baseBean.getStatus().equals("200")) {
                        // The timer starts before the view is checked, so the countdown runs even
                        // if no toast can be shown; each tick checks the view itself.
                        countDownTimer.start();
                        if (mView != null) {
                            mView.showToast("发送成功，请注意查收");
                        }
                        // The cookie header is cut after its first '=' and given a JSESSIONID=
                        // prefix. For example, "SID=abc123" is stored as "JSESSIONID=abc123".
                        String header = response.header("cookie");
                        SPUtils.put("Cookie", "JSESSIONID=" + header.substring(header.indexOf("=") + 1, header.length()));
                    } else {
                        if (mView != null) {
                            mView.showToast(baseBean.getMessage());
                        }
                    }
                } catch (Exception e) {
                    if (mView != null) {
                        mView.showToast("未知异常");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void register(final String name, String code, String birthday, String skin, String sex) {
        JSONObject jsonObject = new JSONObject();

        try {
            // contactKey and userName both carry the same account text entered in the form.
            jsonObject.put("contactKey", name);
            jsonObject.put("userName", name);
            jsonObject.put("birthday", birthday);
            jsonObject.put("skin", skin);
            jsonObject.put("productId", MvpApp.PRODUCT_ID);
            jsonObject.put("sex", sex);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mView.dialogIsShow(true);
        Map<String, String> headers = new HashMap<>();
        // Sends the cookie stored by the earlier successful getCode call.
        headers.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPostJson("https://api.example/api/app/loginAndReg", jsonObject.toString(), headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.dialogIsShow(false);
                    mView.showToast("获取失败");
                }
            }

            @Override
            public void onResponse(Response response) {
                // The dialog is closed for every reply before parsing, so a parse error still ends
                // the loading state.
                if (mView != null) {
                    mView.dialogIsShow(false);
                }
                try {
                    String json = response.body().string();
                    LogUtils.e(json);
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(json, BaseBean.class);

                    // Registration succeeds on status "201", not the "200" that getCode checks.
                    if (baseBean.getStatus().equals("201")) {
                        if (mView != null) {
                            mView.showToast("注册成功");
                        }
                        //保存用户信息
                        String header = response.header("cookie");
                        SPUtils.put("Cookie", "JSESSIONID=" + header.substring(header.indexOf("=") + 1, header.length()));
                        // The account is saved under "account" alongside the new cookie before the
                        // view moves on.
                        SPUtils.put("account", name);

                        if (mView != null) {
                            mView.registerSuccess();
                        }
                    } else {
                        if (mView != null) {
                            mView.showToast(baseBean.getMessage());
                        }
                    }
                } catch (Exception e) {
                    if (mView != null) {
                        mView.showToast("未知异常");
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Cancels the timer and drops it, so no ticks call into the view after it has detached.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
