package com.vellenia.SHMask.mvp;

/**
 * Description：Presenter的基类（泛型声明的是你需要关联的View）
 */

public interface BasePresenter<V extends BaseView> {
    /**
     * 把View和Presenter关联起来
     */
    void attachView(V view);

    /**
     * 把View和Presenter解除关联
     */
    void detachView();


}
