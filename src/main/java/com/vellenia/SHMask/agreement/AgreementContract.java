/*
 * Pairs the presenter and view interfaces for the agreement screen; neither adds methods.
 */
package com.vellenia.SHMask.agreement;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

/**
 * 协议和隐私
 */
public class AgreementContract {

   interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
    }
}
