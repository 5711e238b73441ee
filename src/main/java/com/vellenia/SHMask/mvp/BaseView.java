/*
 * Lists what every view offers its presenter: a way to show a toast and a Context.
 */
package com.vellenia.SHMask.mvp;

import android.content.Context;

/**
 * Description：View的基类
 */
public interface BaseView {
     void showToast(String msg);

    Context getContext();
}
