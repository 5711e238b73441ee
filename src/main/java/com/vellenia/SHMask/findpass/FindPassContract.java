/*
 * Defines how the reset screen and its presenter talk to each other; both interfaces are
 * package-private, so only this package can use them.
 */
package com.vellenia.SHMask.findpass;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class FindPassContract {
    interface View extends BaseView {
        void upDateSuccess();

        public void showToast(String msg);

        void showCountDown(String text, boolean enable);
    }

    interface Presenter extends BasePresenter<View> {
        void getCode(String account);

        /**
         * confirmPwd comes before newPwd, and callers must keep that order.
         */
        void updatePwdByCode(String account, String confirmPwd, String newPwd, String code);
    }
}
