package com.vellenia.SHMask.devwork;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

/**
 * Both overrides only delegate to BasePresenterImpl, so this presenter carries no screen logic of
 * its own.
 */
public class DevWorkPresenter extends BasePresenterImpl<DevWorkContract.View> implements DevWorkContract.Presenter {
    @Override
    public void attachView(DevWorkContract.View mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
