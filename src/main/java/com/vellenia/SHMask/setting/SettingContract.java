/*
 * Pairs the settings screen's view callbacks with the presenter's two requests, logout and version
 * check, on top of the base MVP interfaces.
 */
package com.vellenia.SHMask.setting;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;
import com.vellenia.SHMask.setting.bean.AppVersion;

public class SettingContract {

    interface View extends BaseView {
        void loginOutSuccess(String successMsg);

        void checkVersionSuccess(AppVersion data);
    }

    interface Presenter extends BasePresenter<View> {
        void loginOut();

        void checkVersion();
    }

}
