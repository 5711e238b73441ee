/*
 * Shows short toasts with the application context, so no activity is needed and a toast outlives
 * an activity that has finished.
 */
package com.vellenia.SHMask.utils;

import android.widget.Toast;

import com.vellenia.SHMask.app.MvpApp;

public class ToastUtil {
    public static void showShortToast(String msg) {
        Toast.makeText(MvpApp.mCtx, msg, Toast.LENGTH_SHORT).show();
    }

    /** 测量完成获得的积分 */
    public static void toast() {
        showShortToast("积分 +10");
    }
}
