/*
 * Empty view and presenter interfaces that tie the help screen to the shared MVP base types.
 */
package com.vellenia.SHMask.help;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class HelpContract {
    interface View extends BaseView{

    }

    interface Presenter extends BasePresenter<View>{

    }
}
