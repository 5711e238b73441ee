/*
 * Starts an app update through UpdateAppUtils with the given APK URL, title and content, using a
 * custom dialog layout whose heading and version views are filled in when the library builds the
 * update UI.
 */
package com.vellenia.SHMask.setting

import android.view.View
import android.widget.TextView
import com.vellenia.SHMask.R
import listener.OnInitUiListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class UpDataApp {
    fun upData(apkUrl: String, updateTitle: String, updateContent: String){
        UpdateAppUtils
                .getInstance()
                //apk下载地址
                .apkUrl(apkUrl)
                //更新标题
                .updateTitle(updateTitle)
                //更新内容
                .updateContent(updateContent)
                .updateConfig(UpdateConfig(false,false,false,true))
                //自定义：CUSTOM
                .uiConfig(UiConfig("CUSTOM", R.layout.view_update_dialog_custom))
                //自定义Dialog回调
                .setOnInitUiListener(object: OnInitUiListener {
                    // The custom view may be null, so each lookup and assignment uses safe calls
                    // and does nothing in that case.
                    override fun onInitUpdateUi(view: View?, updateConfig: UpdateConfig, uiConfig: UiConfig) {
                        //这里就是更新的回调
                        val title: TextView? = view?.findViewById<TextView>(R.id.tv_update_title)
                        title?.text="版本更新啦"
                        val tv_version_name: TextView? = view?.findViewById<TextView>(R.id.tv_version_name)
                        // The version-name view shows updateTitle, captured from upData's
                        // parameter, while the title view gets fixed text.
                        tv_version_name?.text= updateTitle
                    }
                })
                .update()
    }
}
