/*
 * Problem list presenter; it adds no behavior to BasePresenterImpl.
 */
package com.vellenia.SHMask.problem;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

public class ProblemPresenter  extends BasePresenterImpl<ProblemContract.View> implements ProblemContract.Presenter {
}
