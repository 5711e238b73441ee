/*
 * Fragment counterpart of BaseActivity. onCreate builds and attaches the presenter, onCreateView
 * inflates getLayOutId and runs initView then init on the new view, and onDestroy detaches the
 * presenter.
 */
package com.vellenia.SHMask.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Like BaseActivity: the presenter is attached in onCreate, and the view inflated from
 * getLayOutId() goes to initView and then init.
 */
public abstract class BaseFragment<V extends BaseView, T extends BasePresenterImpl<V>> extends Fragment implements BaseView {
    protected T mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mPresenter is set by the time initView and init
        // run.
        mPresenter = BaseActivity.createPresenter(getClass());
        mPresenter.attachView((V) this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here, because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(getLayOutId(), container, false);
        initView(view, savedInstanceState);
        init(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    protected abstract int getLayOutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void init(View view, Bundle savedInstanceState);
}
