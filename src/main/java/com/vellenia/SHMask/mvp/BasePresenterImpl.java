/*
 * Holds the attached view in mView from attachView until detachView, logging each change.
 * Subclasses must expect mView to be null once the view has detached.
 */
package com.vellenia.SHMask.mvp;

import com.vellenia.SHMask.utils.LogUtils;

/**
 * Description：Presenter的基类（泛型声明的是你需要关联的View）
 */

public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V> {
    protected V mView;

    public BasePresenterImpl() {

    }

    /**
     * 关联两者
     */
    @Override
    public void attachView(V view) {
        this.mView = view;
        LogUtils.e("========v和p开始绑定=========");
    }

    /**
     * 解绑两者
     */
    @Override
    public void detachView() {
        // Cleared so that callbacks arriving later can test for null instead of touching a
        // destroyed view.
        this.mView = null;
        LogUtils.e("========v和p解绑=========");
    }


}
