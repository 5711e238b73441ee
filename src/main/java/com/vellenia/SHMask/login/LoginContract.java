/*
 * Declares the login presenter's session check and view callbacks for a valid session, fallback
 * tabs, and messages.
 */
package com.vellenia.SHMask.login;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class LoginContract {
    interface Presenter extends BasePresenter<View> {
        void checkSession();
    }

    interface View extends BaseView {
        void checkSessionSuccess();
       void showFragment();

        @Override
        void showToast(String msg);
    }
}
