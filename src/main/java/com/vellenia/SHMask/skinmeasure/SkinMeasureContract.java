/*
 * Links the device screen's view, which shows level, time and mode and supplies a Context, to a
 * presenter that runs the device and records points and use.
 */
package com.vellenia.SHMask.skinmeasure;

import android.content.Context;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class SkinMeasureContract {
    interface View extends BaseView {
        void showTime(int level, int time, int currMode);

        void devOff();

        Context getCtx();

    }

    interface Presenter extends BasePresenter<View> {

        void startOrStopWork(int working);

        void SetMode(int level, int time, int currentMode);

        void addIntegral();

        void addFacialMaskUseLog();
    }
}
