/*
 * Declares the quick-login screen's callbacks: toasts, login success or failure, and the resend
 * countdown, where time is the label and isEnable decides whether the code button is tappable.
 * Also declares the presenter calls that request a code and log in with it.
 */
package com.vellenia.SHMask.fastlogin;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class FastLoginContract {
    interface View extends BaseView {

        void showToast(String msg);

        void registerSuccess();

        void registerFail(String msg);

        void showCountDown(String time,boolean isEnable);

    }

    interface Presenter extends BasePresenter<View> {

        void getCode(String url, String contactKey);

        void register(String phone,String code);

    }
}
