package com.vellenia.SHMask.html;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

/**
 * Presenter for the web page screen; it adds no members of its own.
 */
public class HtmlPresenter extends BasePresenterImpl<HtmlContract.View> implements HtmlContract.Presenter{
}
