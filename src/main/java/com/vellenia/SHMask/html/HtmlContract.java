/*
 * Groups the view and presenter interfaces for the web page screen; neither adds methods to its
 * base.
 */
package com.vellenia.SHMask.html;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;

public class HtmlContract {

	/*
	 * view层定义接口，外部通过Presenter更新UI
	 */
	interface View extends BaseView {
	}

	/*
	 * Presenter定义接口
	 */
	interface Presenter extends BasePresenter<View> {
	}
}
