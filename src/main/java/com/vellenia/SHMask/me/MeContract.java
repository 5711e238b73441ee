/*
 * Defines the profile screen's MVP contract. The presenter fetches user details and points and
 * uploads an image file. The view receives the user info and three point figures to display.
 */
package com.vellenia.SHMask.me;

import com.vellenia.SHMask.meinfo.bean.GetUserInfo;
import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class MeContract {
    interface View extends BaseView {
        void setUserInfo(GetUserInfo getUserInfo);

        void setIntegral(String myInteger,String topInteger,String rankInteger);
    }

    interface Presenter extends BasePresenter<View> {
        void getUserInfo(String cookie);
        void upLoadImage(String url, String filePath, String cookie);

        void getIntegralSelf();
    }
}
