/*
 * Sends code requests and password resets to the server through OkhttpUtil, and runs a 60-second
 * timer that keeps the code button disabled. A successful getCode stores a session cookie in
 * SPUtils under "Cookie", and updatePwdByCode sends that value back as a header, so a reset
 * depends on an earlier getCode. Every result reaches the user through the view's toasts.
 * detachView stops the timer so no more ticks are delivered.
 */
package com.vellenia.SHMask.findpass;

import android.os.CountDownTimer;
import android.util.Log;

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

public class FindPassPresenter extends BasePresenterImpl<FindPassContract.View> implements FindPassContract.Presenter {

    /**
     * Runs 60000 ms with a 1000 ms interval; a tick at 59000 ms shows "59s后发送" with the button
     * disabled. Ticks can arrive after the view detaches, so mView is checked first.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mView != null)
                mView.showCountDown(millisUntilFinished / 1000 + "s后发送", false);
        }

        @Override
        public void onFinish() {
            if (mView != null)
                mView.showCountDown("获取验证码", true);
            this.cancel();
        }
    };

    @Override
    public void getCode(String account) {
        Map<String, String> map = new HashMap<>();
        map.put("contactKey", account);
        map.put("productId", MvpApp.PRODUCT_ID);
        map.put("language", MvpApp.LANGUAGE);
        map.put("simulation", MvpApp.SIMULATION);
        // The timer starts before the request is sent, so the button stays locked for the full
        // minute even if onFailure fires.
        countDownTimer.start();
        OkhttpUtil.okHttpPost("https://app.example/api/app/sendCode_1", map, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                mView.showToast("网络错误，获取失败");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Reading the body with string() consumes it, so it is read once and reused
                    // for logging and parsing.
                    String result = response.body().string();
                    LogUtils.e(result);
                    BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                    // Status is compared as the string "200". A null status or an unparsable body
                    // throws, is caught below and shows "未知异常".
                    if (baseBean.getStatus().equals("200")) {
                        String temp = response.header("cookie");
                        // Keeps everything from the first "=" of the "cookie" header and prefixes
                        // it with "JSESSIONID"; "S=abc; Path=/" becomes "JSESSIONID=abc; Path=/".
                        // If the header is absent, temp is null and the catch shows "未知异常" despite
                        // status 200.
                        String cookies = "JSESSIONID" + temp.substring(temp.indexOf("="), temp.length());
                        SPUtils.put("Cookie", cookies);
                        Log.e("cookie", "获取验证码");
                        mView.showToast("发送成功，请注意查收");
                    } else {
                        mView.showToast("数据异常，请重试");
                    }
                } catch (Exception e) {
                    mView.showToast("未知异常");
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void updatePwdByCode(String account, String confirmPwd, String newPwd, String code) {
        // Checks run in this order: code, new password, confirmation, match, then length. The
        // first one that fails shows its toast and returns without sending a request. For example,
        // "abc12" typed twice passes the match check but fails the length check, which needs at
        // least 6 characters.
        if ("".equals(code)) {
            mView.showToast("验证码不能为空");
            return;
        }
        if ("".equals(newPwd)) {
            mView.showToast("密码不能为空");
            return;
        }
        if ("".equals(confirmPwd)) {
            mView.showToast("确认密码不能为空");
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            mView.showToast("两次输入密码不一致，请重新输入");
            return;
        }
        if (newPwd.length() < 6) {
            mView.showToast("密码格式不正确");
            return;
        }
        Map<String, String> map = new HashMap<>();
        Map<String, String> headMap = new HashMap<>();
        // Only newPwd is sent; confirmPwd is used just for the local match check.
        map.put("contactKey", account);
        map.put("productId", MvpApp.PRODUCT_ID);
        map.put("code", code);
        map.put("newPwd", newPwd);
        // Sends back the cookie saved by getCode.
        headMap.put("Cookie", SPUtils.get("Cookie", ""));
        Log.e("cookie", "修改密码");
        OkhttpUtil.okHttpPost("https://app.example/api/app/updatePwdByCode", map, headMap, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                mView.showToast("网络异常，修改失败");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    LogUtils.e(result);
                    BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                    // The toast is shown before upDateSuccess moves the user to the login screen.
                    if (baseBean.getStatus().equals("200")) {
                        mView.showToast("密码修改成功，请重新登录");
                        mView.upDateSuccess();
                    } else {
                        mView.showToast("数据异常，请重试");
                    }
                } catch (Exception e) {
                    mView.showToast("未知异常，请重试");
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void detachView() {
        // Cancelling stops pending ticks after the view detaches, and nulling the field drops the
        // timer.
        super.detachView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
