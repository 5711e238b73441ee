/*
 * Presenter for the agreement screen; adds nothing to its base.
 */
package com.vellenia.SHMask.agreement;

import com.vellenia.SHMask.mvp.BasePresenterImpl;

public class AgreementPresenter extends BasePresenterImpl<AgreementContract.View>
    implements AgreementContract.Presenter {
}
