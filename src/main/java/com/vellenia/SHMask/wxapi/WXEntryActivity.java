/*
 * Activity that WeChat opens with a result. onCreate passes the incoming intent to the WeChat SDK,
 * which reports the outcome through onResp, and the activity finishes at once. Requests arriving
 * from WeChat through onReq are ignored. The outcome toast uses the application context, so it
 * stays on screen after the activity has finished.
 */
package com.vellenia.SHMask.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellenia.SHMask.utils.ToastUtil;

/**
 * Receives WeChat's answers to this app's login and share requests, tells the user the outcome
 * and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Success, user cancellation and denied authorisation each get their own toast, and every
        // other error code shares the failure toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.showShortToast("成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showShortToast("已取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showShortToast("已拒绝");
                break;
            default:
                ToastUtil.showShortToast("失败");
                break;
        }
    }
}
