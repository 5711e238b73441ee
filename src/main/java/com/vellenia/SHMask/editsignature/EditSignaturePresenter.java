/*
 * Sends the edited signature as a JSON PUT and turns the reply into a view callback. OkHttp
 * callbacks run off the main thread, so each outcome is packed into a Message and routed through a
 * main-looper Handler. There, what 0 means success with a message and what 1 means an error toast.
 */
package com.vellenia.SHMask.editsignature;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSignaturePresenter extends BasePresenterImpl<EditSignatureContract.View> implements EditSignatureContract.Presenter {

    /**
     * Bound to the main looper, so the view methods run on the UI thread whichever thread sends
     * the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    mView.upDataSuccess((String) msg.obj);
                    break;
                case 1:
                    mView.showToast((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void UpDataInfo(String json, String cookie) {
        OkhttpUtil.putJson("https://app.example/api/app/clientUser/update", json, cookie, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(e.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = MvpApp.ERROR_MESSAGE;
                // If the view is already detached, the failure message is never sent.
                if (mView != null){
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "status" equal to "200" counts as success; getString also turns a
                    // numeric 200 into "200". Any other value shows the failure text. A missing
                    // "status" key makes getString throw JSONException, which the catch below
                    // turns into the same failure.
                    if (jsonObject.getString("status").equals("200")){
                        msg.obj = "修改成功";
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else {
                        msg.obj = "修改失败";
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON also reports failure instead of escaping the
                    // callback.
                    msg.obj = "修改失败";
                    msg.what = 1;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
                LogUtils.d(result);
            }
        });
    }
}
