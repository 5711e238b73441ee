/*
 * Pairs the view and presenter of the beauty list: the presenter fetches pages of records by
 * cutoff time and reports back through the view's success or failure callback.
 */
package com.vellenia.SHMask.beauty;

import com.vellenia.SHMask.beauty.bean.RecordsBean;
import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

import java.util.List;

/**
 * 美容中心
 */
public class BeautyContract {
    interface View extends BaseView {

        void getDataSuccess(List<RecordsBean> beans, boolean isAll, boolean isRefresh);

        void getDataFail(String message);
    }

    interface Presenter extends BasePresenter<View> {

        void getBeautyData(boolean isShowToast, String limit, String cutTime, String newOrOld, boolean isRefresh);
    }
}
