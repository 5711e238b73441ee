/*
 * MVP contract for the skin reading screen: the presenter's getLast fetches the latest record and
 * delivers it through the view's setData.
 */
package com.vellenia.SHMask.pigmentindex;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;
import com.vellenia.SHMask.pigmentindex.bean.OilRecord;

public class PigmentIndexContract {
    interface View extends BaseView{
        void setData(OilRecord oilRecord);
    }

    interface Presenter extends BasePresenter<View> {
        void getLast();
    }
}
