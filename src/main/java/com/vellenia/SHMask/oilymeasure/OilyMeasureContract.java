/*
 * Pairs the measuring screen's presenter and view interfaces. The presenter starts a check and
 * posts the results, and the view receives moisture and oil as integers.
 */
package com.vellenia.SHMask.oilymeasure;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class OilyMeasureContract {
    interface Presenter extends BasePresenter<View> {
        void moistureCheck();

        void addIntegral();

        void addOilRecord(String oil, String water);
    }

    interface View extends BaseView {
        /** 水分检测成功 */
        void moistureCheckSuccess(int moisture, int oil);

        void showCustomToast();
    }
}
