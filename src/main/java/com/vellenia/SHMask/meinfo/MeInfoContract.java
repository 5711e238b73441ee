/*
 * Declares the profile-edit screen's presenter operations, portrait upload and profile update,
 * plus a View type that adds nothing to BaseView.
 */
package com.vellenia.SHMask.meinfo;

import com.vellenia.SHMask.meinfo.bean.UserInfoBean;
import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class MeInfoContract {
    interface Presenter extends BasePresenter<View>{

        void upLoadImage(String upDataImageUrl, String path, String s);

        void UpDataInfo(UserInfoBean userInfoBean, String s);


    }

    interface View extends BaseView {

    }
}
