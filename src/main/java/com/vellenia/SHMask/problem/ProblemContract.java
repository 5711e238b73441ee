/*
 * Empty MVP contract for the problem list; neither interface adds methods.
 */
package com.vellenia.SHMask.problem;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class ProblemContract {
    interface View extends BaseView{

    }

    interface Presenter extends BasePresenter<View> {

    }
}
