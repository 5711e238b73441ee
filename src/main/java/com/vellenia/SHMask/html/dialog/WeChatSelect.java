/*
 * Shows a two-choice bottom sheet through BottomDialog.bottomDialog and passes the shown Dialog to
 * the listener on a tap. The listener must be set before any tap.
 */
package com.vellenia.SHMask.html.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.dialog.BottomDialog;

/**
 * Bottom sheet to share to WeChat: 好友 or 朋友圈.
 */
public class WeChatSelect implements View.OnClickListener {
    private Dialog mDialog;
    private SetOnClickListen listen;

    public void setListen(SetOnClickListen listen) {
        this.listen = listen;
    }

    public void show(Activity activity) {
        mDialog = BottomDialog.bottomDialog(activity, R.layout.dialog_wechat, this, R.id.haoYou, R.id.pengYouQuan);
    }

    @Override
    public void onClick(View v) {
        // Only the two registered ids can reach this method, so any id other than haoYou means
        // pengYouQuan.
        if (v.getId() == R.id.haoYou) {
            listen.haoYou(mDialog);
        } else {
            listen.pengYouQuan(mDialog);
        }
    }

    public interface SetOnClickListen {
        void pengYouQuan(Dialog dialog);

        void haoYou(Dialog dialog);
    }
}
