/*
 * Presenter for the profile screen. It fetches the signed-in user's own info and points from the
 * server, caches the profile fields in SPUtils, and uploads a new portrait. Each network callback
 * checks mView before touching the view, because the view may be detached by the time the response
 * arrives. Portrait-upload outcomes go through a main-looper Handler. For every what-0 message it
 * re-fetches the user info with the cookie stored under "Cookie", then shows the message as a
 * toast. getUserInfo takes its cookie as an argument; getIntegralSelf reads it from SPUtils
 * itself.
 */
package com.vellenia.SHMask.me;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.meinfo.MeInfoModel;
import com.vellenia.SHMask.meinfo.bean.GetUserInfo;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MePresenter extends BasePresenterImpl<MeContract.View> implements MeContract.Presenter {

    @Override
    public void getUserInfo(String cookie) {

        Map<String, String> headers = new HashMap<>();
        // The caller's cookie string is passed unchanged as the Cookie request header.
        headers.put("Cookie", cookie);
        OkhttpUtil.okHttpGet("https://app.example/api/app/clientUser/getSelfInfo", null, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a network failure only the generic error toast is shown, and the cached
                // SPUtils values stay as they were.
                if(mView != null){
                    mView.showToast(MvpApp.ERROR_MESSAGE);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    LogUtils.d(response);
                    // The body is parsed twice: once with org.json for the status check and once
                    // with Gson for the typed bean. A body without "status" throws and is caught
                    // below, so nothing is cached. Any status other than "200" is ignored without
                    // a toast.
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if(status.equals("200")){
                        GetUserInfo userInfo = new Gson().fromJson(response,GetUserInfo.class);
                        // The cache writes run in order, so if a later step throws, the keys
                        // already written keep their new values.
                        SPUtils.put("headAddress",userInfo.getData().getPortrait());
                        SPUtils.put("nickName",userInfo.getData().getUsername());
                        SPUtils.put("phoneNumber",userInfo.getData().getPhone());
                        // extJson holds a nested JSON string with "skin" and "birthday", the same
                        // keys MeInfoActivity writes on save. A null extJson becomes "{}", so
                        // optString stores "" for both keys.
                        String extJson = userInfo.getData().getClientUserInfo().getExtJson();
                        JSONObject extObject = new JSONObject(extJson == null ? "{}" : extJson);
                        SPUtils.put("skinTexture",extObject.optString("skin"));
                        SPUtils.put("dateOfBirth",extObject.optString("birthday"));
                       // Only 0 maps to "女"; any other value, for example 1 or 2, is stored as
                       // "男". MeInfoActivity reverses this on save ("男" becomes 1, anything else
                       // 0).
                       int sex = userInfo.getData().getSex();
                        String sexStr;
                        if(sex == 0){
                            sexStr = "女";
                        }else {
                            sexStr = "男";
                        }
                        SPUtils.put("sex",sexStr);
                        // The view receives the parsed bean only after every cache write above has
                        // succeeded.
                        if(mView != null){
                            mView.setUserInfo(userInfo);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void getIntegralSelf() {
        Map<String,String> headers = new HashMap<>();
        headers.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpGet("https://app.example/api/app/integral/getSelf", null, headers, new CallBackUtil.CallBackString() {
            // Network failures are ignored here: no toast is shown and the view keeps its current
            // values.
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if(status.equals("200")){
                        // "data" is a nested object, read back as a string and parsed again. All
                        // three keys "integrals", "tops" and "rank" must be present, or a
                        // JSONException skips the view update.
                        String data = object.getString("data");
                        if(data != null){
                            JSONObject object1 = new JSONObject(data);
                            String integrals = object1.getString("integrals");
                            String top = object1.getString("tops");
                            String ranking = object1.getString("rank");
                            if(mView != null){
                                // The arguments are passed in this order: integral count, tops,
                                // then rank.
                                mView.setIntegral(integrals,top,ranking);
                            }

                        }
                    }else {
                        if(mView != null){
                            mView.showToast(object.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void upLoadImage(String url, final String path, String cookie) {

        // MeInfoModel passes the request straight to OkhttpUtil.putImg with this callback.
        MeInfoModel model = new MeInfoModel();
        try {
            model.upLoadImage(url,path,cookie, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(e.toString());
                    // what 0 is the only code the handler below acts on. Results are posted there
                    // instead of calling mView from the callback.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = "更新失败";
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body string is read once here and reused for both logging and parsing.
                    String getStr = response.body().string();
                    LogUtils.d(getStr);
                    try {
                        JSONObject object = new JSONObject(getStr);
                        Message msg = new Message();
                        msg.what = 0;
                        if(object.getString("status").equals("200")){
                            msg.obj = "头像更改成功";
                            handler.sendMessage(msg);
                        }else {
                            msg.obj = "头像更改失败";
                            handler.sendMessage(msg);
                        }
                        // The local image file is deleted after any parseable response, success or
                        // not. It is kept when the request fails or the body is not JSON.
                        File file = new File(path);
                        if(file.exists()){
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
            Log.e("hhhhhhhh",e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main looper. For each what-0 message with a view attached, it first starts a new
     * getUserInfo request so the cached portrait and other fields refresh, then shows msg.obj as a
     * toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(mView != null){
                    getUserInfo(SPUtils.get("Cookie",""));
                    mView.showToast((String) msg.obj);
                }
            }
        }
    };
}
