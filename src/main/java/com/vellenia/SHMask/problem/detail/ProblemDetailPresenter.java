/*
 * Problem detail presenter; it adds no behavior to BasePresenterImpl.
 */
package com.vellenia.SHMask.problem.detail;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

public class ProblemDetailPresenter  extends BasePresenterImpl<ProblemDetailContract.View> implements ProblemDetailContract.Presenter {
}
