/*
 * Pairs the signature screen's success callback with the presenter's single update call, which
 * takes a JSON body and a session cookie.
 */
package com.vellenia.SHMask.editsignature;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class EditSignatureContract {
    interface View extends BaseView {

        void upDataSuccess(String msg);

    }

    interface Presenter extends BasePresenter<View> {

        void UpDataInfo(String json, String cookie);

    }
}
