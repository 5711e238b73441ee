/*
 * Runs the two requests behind the phone-change screen and a 60 second resend countdown. getCode
 * posts the contact key with the app's product settings and the stored "Cookie" header. When it
 * succeeds, it saves a rewritten cookie under the separate key "Cookies". upDataPhone later sends
 * that "Cookies" value with the code and new number, so it relies on an earlier successful
 * getCode. Every outcome goes back to the view through showToast, showCountDown or
 * upDataPhoneSuccess, and upDataPhone skips these calls once the view is detached.
 */
package com.vellenia.SHMask.inputinfo;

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

public class InputInfoPresenter extends BasePresenterImpl<InputInfoContract.View>implements InputInfoContract.Presenter {

    /**
     * Runs 60000 ms and ticks every 1000 ms; integer division shows whole seconds left, for
     * example 45500 ms becomes "45s".
     */
    private  CountDownTimer countDownTimer=new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if(mView!=null)
                mView.showCountDown(millisUntilFinished/1000+"s",false);
        }

        @Override
        public void onFinish() {
            if(mView!=null)
                mView.showCountDown("获取验证码",true);
            cancel();
        }
    };

    @Override
    public void getCode(final String url,String emailStr) {
        // The timer starts before the request is sent, so the button stays locked for the full
        // minute even if sending fails.
        if (!"".equals(emailStr)) {
            countDownTimer.start();
        } else {
            mView.showToast("手机号不能为空");
            return;
        }
        Map<String, String> mapFarmals = new HashMap<>();
        mapFarmals.put("contactKey", emailStr);
        mapFarmals.put("productId", MvpApp.PRODUCT_ID);
        mapFarmals.put("language", MvpApp.LANGUAGE);
        mapFarmals.put("simulation", MvpApp.SIMULATION);

        Map<String,String> headermap=new HashMap<>();
        // The session stored by login goes out under "Cookie", while the value saved below is kept
        // under "Cookies" for upDataPhone.
        headermap.put("Cookie", SPUtils.get("Cookie",""));

        //1.请求网络
        OkhttpUtil.okHttpPost(url, mapFarmals, headermap, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                mView.showToast("获取失败");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String requestData = response.body().string();
                    LogUtils.e(requestData);
                    BaseBean baseBean = new Gson().fromJson(requestData, BaseBean.class);
                    // Status is compared as the string "200"; any other value, including a
                    // number-free reply, shows the retry message.
                    if (baseBean.getStatus().equals("200")) {
                        mView.showToast("发送成功，请注意查收");
                        // The response's cookie header is cut after its first "=" and prefixed
                        // with "JSESSIONID=", for example "SID=abc; Path=/" becomes
                        // "JSESSIONID=abc; Path=/". If the header is missing, the NPE lands in the
                        // catch below after the success toast has already shown.
                        String cookie = response.header("cookie");
                        cookie = "JSESSIONID=" + cookie.substring(cookie.indexOf("=") + 1, cookie.length());
                        SPUtils.put("Cookies", cookie);
                    } else {
                        mView.showToast("未知异常，请重试");
                    }
                } catch (Exception e) {
                    mView.showToast("未知异常");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void upDataPhone(String codeStr,String phoneStr) {
        Map<String, String> headerMaps = new HashMap<>();
        // Uses the cookie saved by getCode, or an empty header if no code was ever sent
        // successfully.
        headerMaps.put("Cookie", SPUtils.get("Cookies", ""));

        Map<String, String> paramap = new HashMap<>();
        paramap.put("productId", MvpApp.PRODUCT_ID);
        paramap.put("code", codeStr);
        paramap.put("newPwd", "aaa");
        paramap.put("contactKey", phoneStr);

        OkhttpUtil.okHttpPost("https://app.example/sjtyApi/app/updatePhoneOrEmailByCode", paramap, headerMaps, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, final Exception e) {
                LogUtils.e(e.toString());
                if (mView != null) {
                    // The exception's own text is shown to the user as the toast.
                    mView.showToast(e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // A "200" status finishes the screen; "500" shows the reply's "data" field;
                    // any other status shows its "message" field. A missing field throws
                    // JSONException and ends up in the parse-error toast.
                    if (status.equals("200")) {
                        if (mView != null) {
                            mView.upDataPhoneSuccess();
                        }
                    } else if (status.equals("500")) {
                        if (mView != null) {
                            mView.showToast(jsonObject.getString("data"));
                        }
                    } else {
                        if (mView != null) {
                            mView.showToast(jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    if (mView != null) {
                        mView.showToast("解析异常，请稍后重试");
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
