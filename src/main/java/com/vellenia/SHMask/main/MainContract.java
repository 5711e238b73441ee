/*
 * Pairs the main screen's view and presenter interfaces, neither of which adds anything to its
 * base MVP contract.
 */
package com.vellenia.SHMask.main;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class MainContract {
    interface MainView extends BaseView {

    }

    interface MAinPresenter extends BasePresenter<MainView> {

    }
}
