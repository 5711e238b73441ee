/*
 * Main screen presenter with no members of its own beyond what BasePresenterImpl provides.
 */
package com.vellenia.SHMask.main;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

public class MainPresenter extends BasePresenterImpl<MainContract.MainView> implements MainContract.MAinPresenter {
}
