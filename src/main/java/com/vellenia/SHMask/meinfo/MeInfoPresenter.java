/*
 * Presenter behind the profile-edit screen. It uploads a cropped portrait file and sends profile
 * edits as JSON, then reports each outcome to the view as a toast. Results are posted as what-0
 * messages to a main-looper Handler that calls mView.showToast. The update request's
 * network-failure path is the only one that calls the view directly. detachView clears any pending
 * handler messages, so no toast arrives after the view detaches.
 */
package com.vellenia.SHMask.meinfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.meinfo.bean.UserInfoBean;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MeInfoPresenter extends BasePresenterImpl<MeInfoContract.View> implements MeInfoContract.Presenter {
    @Override
    public void upLoadImage(String url, final String path, String cookie) {
        MeInfoModel model = new MeInfoModel();
        try {
            // Same flow as MePresenter's upload, except that this handler only shows the toast and
            // does not re-fetch the user info.
            model.upLoadImage(url, path, cookie, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String error = e.toString();
                    Log.e("mmmmmmmmmm", error);
                    LogUtils.d(error);
                    handler.obtainMessage(0, "更新失败").sendToTarget();

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String getStr = response.body().string();
                    LogUtils.d(getStr);
                    try {
                        JSONObject object = new JSONObject(getStr);
                        Message msg = new Message();
                        msg.what = 0;
                        if (object.getString("status").equals("200")) {
                            msg.obj = "头像更改成功";
                            handler.sendMessage(msg);
                        } else {
                            msg.obj = "头像更改失败";
                            handler.sendMessage(msg);
                        }
                        // The cropped file is removed after any parseable response; it is kept on
                        // failure or when the body is not JSON.
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(0, "头像更改失败").sendToTarget();
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            handler.obtainMessage(0, "更新失败").sendToTarget();
            e.printStackTrace();
        }

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (mView != null) {
                    mView.showToast((String) msg.obj);
                }
            }
        }
    };

    @Override
    public void UpDataInfo(UserInfoBean userInfoBean, String cookie) {
        // Gson leaves out null fields by default, so only the fields saveInfo set on the bean are
        // sent.
        String toJson = new Gson().toJson(userInfoBean);
        OkhttpUtil.putJson("https://app.example/api/app/clientUser/update", toJson, cookie, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.toString();
                LogUtils.d(error);
                if(mView != null){
                    mView.showToast(MvpApp.ERROR_MESSAGE);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String getStr = response.body().string();
                String status = "0";
                try {
                    JSONObject object = new JSONObject(getStr);
                    status = object.getString("status");
                    Message msg = new Message();
                    msg.what = 0;
                    // Any status other than "200", and any body that fails to parse (caught
                    // below), shows "修改失败". Each outcome also dismisses the view's spinner through
                    // showToast.
                    if(status.equals("200")){
                        msg.obj = "修改成功";
                        handler.sendMessage(msg);
                    }else {
                        msg.obj = "修改失败";
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.obtainMessage(0, "修改失败").sendToTarget();
                    e.printStackTrace();
                }
                LogUtils.d(getStr);
            }
        });
    }

    @Override
    public void detachView() {
        super.detachView();
        // Passing null removes every pending message and callback on this handler, so a late
        // network result posts nothing that would reach a detached view.
        handler.removeCallbacksAndMessages(null);
    }
}
