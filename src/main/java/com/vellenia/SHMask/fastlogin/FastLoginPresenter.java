/*
 * Backs the quick-login screen with two form posts. getCode asks the server to send a verification
 * code; on status "200" it starts a 60-second resend countdown and stores the session cookie.
 * register then posts the account and code with that cookie; on status "201" it stores a new
 * cookie and the account and tells the view to open the main screen. Every view call is guarded by
 * an mView null check, and detachView stops the countdown.
 */
package com.vellenia.SHMask.fastlogin;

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

public class FastLoginPresenter extends BasePresenterImpl<FastLoginContract.View> implements FastLoginContract.Presenter {

    /**
     * Counts down 60 s in 1 s steps. Each tick shows whole seconds left with the button disabled;
     * for example, 59999 ms left shows "59s".
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (mView != null) {
                mView.showCountDown(millisUntilFinished / 1000 + "s" ,false);
            }
        }

        @Override
        public void onFinish() {
            if (mView != null) {
                mView.showCountDown("获取验证码",true);
            }
            cancel();
        }
    };

    @Override
    public void getCode(String url, String contactKey) {
        // All four values are strings; productId, language and simulation come from MvpApp
        // constants.
        Map<String,String> params = new HashMap<>();
        params.put("contactKey",contactKey);
        params.put("productId",MvpApp.PRODUCT_ID);
        params.put("language",MvpApp.LANGUAGE);
        params.put("simulation",MvpApp.SIMULATION);
        OkhttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.showToast(MvpApp.ERROR_MESSAGE);
                }
            }

            @Override
            public void onResponse(Response response) {

                try {
                    String body = response.body().string();
                    LogUtils.e(body);
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(body, BaseBean.class);

                    // Any status other than "200" shows the server's message. A body Gson cannot
                    // map, or a missing status, ends in the catch with a generic toast.
                    if (baseBean.getStatus().equals("200")){
                        // The countdown starts only after a successful send, so a failed request
                        // leaves the button enabled.
                        timer.start();

                        if (mView != null) {
                            mView.showToast("发送成功，请注意查收");
                        }

                        //保存cookie用于登录
                        String cookie = response.header("cookie");
                        // Keeps everything after the first "=" of the cookie header and renames it
                        // JSESSIONID. For example, "SID=abc123" is stored as "JSESSIONID=abc123".
                        cookie = "JSESSIONID="+cookie.substring(cookie.indexOf("=")+1,cookie.length());
                        SPUtils.put("Cookie",cookie);
                    }else {
                        if (mView != null) {
                            mView.showToast(baseBean.getMessage());
                        }
                    }
                }catch (Exception e){
                    if (mView != null) {
                        mView.showToast("未知异常");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void register(final String phone, String code) {
        Map <String,String> map = new HashMap<>();
        map.put("phone",phone);
        // The contact value goes into both phone and userName, so an email address also travels in
        // the phone field.
        map.put("userName",phone);
        map.put("productId",MvpApp.PRODUCT_ID);
        map.put("code",code);
        Map <String,String> headers = new HashMap<>();
        // Reuses the cookie saved by getCode; an empty string is sent if none was saved.
        headers.put("Cookie",SPUtils.get("Cookie",""));
        LogUtils.e("postUrl:" + "https://app.example/api/app/loginAndRegiWithCode" + "   param:" + new Gson().toJson(map));
        OkhttpUtil.okHttpPost("https://app.example/api/app/loginAndRegiWithCode", map,headers,new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.registerFail("登录失败,请稍后重试");
                }
            }
            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    LogUtils.e(body);
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(body, BaseBean.class);
                    // Login success is status "201", unlike "200" for sending the code. For "302"
                    // the server's text in data is cast to String and shown. Any other status gets
                    // the generic failure text.
                    if (baseBean.getStatus().equals("201")){

                        if (mView != null) {
                            // showToast also dismisses the loading dialog before registerSuccess
                            // leaves the screen.
                            mView.showToast("登录成功");
                        }

                        //保存cookie用于登录
                        String cookie = response.header("cookie");
                        // Same JSESSIONID rewrite as in getCode. The saved account is prefilled
                        // later by FastLoginFragment.init.
                        cookie = "JSESSIONID="+cookie.substring(cookie.indexOf("=")+1,cookie.length());
                        SPUtils.put("Cookie",cookie);
                        SPUtils.put("account",phone);

                        if (mView != null) {
                            mView.registerSuccess();
                        }

                    }else if (baseBean.getStatus().equals("302")){
                        if (mView != null) {
                            mView.registerFail((String) baseBean.getData());
                        }
                    }else {
                        if (mView != null) {
                            mView.registerFail("登录失败,请稍后重试");
                        }
                    }
                }catch (Exception e){
                    // Any parse, cast or header error is reported as an ordinary login failure.
                    if (mView != null) {
                        mView.registerFail("登录失败,请稍后重试");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The timer is cancelled so no further tick or finish callback reaches the view, then the
     * field is cleared.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }

}
