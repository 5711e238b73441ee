/*
 * Pairs the calendar screen's view, which receives one month of parsed use records, with a
 * presenter that fetches them for a yyyyMM month string.
 */
package com.vellenia.SHMask.skincareindex;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;
import com.vellenia.SHMask.skincareindex.bean.SkinCareBean;

public class SkinCareIndexContract {
    interface View extends BaseView {
        void getDataSuccess(SkinCareBean skinCareBean);
    }

    interface Presenter extends BasePresenter<View> {
        void getByMouth(String date);
    }
}
