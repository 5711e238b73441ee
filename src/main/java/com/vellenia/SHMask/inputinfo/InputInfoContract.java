/*
 * Pairs the presenter's two network actions, sending a code and changing the phone, with view
 * callbacks for countdown and success.
 */
package com.vellenia.SHMask.inputinfo;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class InputInfoContract {
    interface Presenter extends BasePresenter<View> {
        void getCode(String url,String emailStr);
        void upDataPhone(String codeStr,String phoneStr);
    }

    interface View extends BaseView {
        void showCountDown(String msg, boolean enable);
        void upDataPhoneSuccess();

    }
}
