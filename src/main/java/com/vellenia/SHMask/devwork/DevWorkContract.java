package com.vellenia.SHMask.devwork;

import android.content.Context;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

/**
 * Pairs a view that adds only getCtx with a presenter that adds nothing to BasePresenter.
 */
public class DevWorkContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        Context getCtx();
    }
}
