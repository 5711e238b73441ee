/*
 * Declares the contract between the sign-up screen and its presenter: the presenter requests codes
 * and submits registration, and the view reports messages, success, the resend countdown and
 * loading state.
 */
package com.vellenia.SHMask.register;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class RegisterContract {
    interface Presenter extends BasePresenter<View> {
        void getCode(String url, String account);

        void register(String name, String code, String birth, String skin, String sex);
    }

    interface View extends BaseView {
        @Override
        void showToast(String msg);

        void registerSuccess();

        void showCountDown(String time, boolean isTextView);

        void dialogIsShow(boolean is);
    }
}
