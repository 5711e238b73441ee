/*
 * Base for MVP activities. onCreate registers the activity with ActController, builds the
 * presenter by reflection and attaches this activity as its view, then sets the layout and runs
 * initView before init. onDestroy detaches the presenter and calls ActController.actExit.
 */
package com.vellenia.SHMask.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellenia.SHMask.app.ActController;

import java.lang.reflect.ParameterizedType;

/**
 * Creates the presenter named by the second type argument and attaches this view to it, then
 * inflates getLayOutId() and calls initView() before init().
 */
public abstract class BaseActivity<V extends BaseView, T extends BasePresenterImpl<V>> extends AppCompatActivity implements BaseView {
    protected T mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActController.saveAct(this);
        // The presenter is attached before the layout is set, so initView and init can already use
        // mPresenter.
        mPresenter = createPresenter(getClass());
        mPresenter.attachView((V) this);
        setContentView(getLayOutId());
        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        ActController.actExit(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    static <T> T createPresenter(Class<?> viewClass) {
        try {
            // Reads the runtime class's direct superclass, so the concrete class must itself
            // extend BaseActivity or BaseFragment with concrete type arguments. Otherwise the cast
            // fails, or index 1 is not the presenter.
            ParameterizedType type = (ParameterizedType) viewClass.getGenericSuperclass();
            // Needs an accessible no-argument constructor; any reflective failure is rethrown as
            // IllegalStateException.
            return ((Class<T>) type.getActualTypeArguments()[1]).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract int getLayOutId();

    protected abstract void initView();

    protected abstract void init();
}
