/*
 * Empty MVP contract for the problem detail screen; neither interface adds methods.
 */
package com.vellenia.SHMask.problem.detail;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class ProblemDetailContract {
    interface View extends BaseView{

    }

    interface Presenter extends BasePresenter<View> {

    }
}
