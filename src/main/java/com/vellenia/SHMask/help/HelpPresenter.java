/*
 * Presenter for the help screen that adds nothing to the base implementation.
 */
package com.vellenia.SHMask.help;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

public class HelpPresenter extends BasePresenterImpl<HelpContract.View> implements HelpContract.Presenter {
}
