/*
 * A thin model that hands portrait uploads straight to OkhttpUtil.putImg, passing the caller's
 * callback and any thrown IOException through.
 */
package com.vellenia.SHMask.meinfo;

import com.vellenia.SHMask.okhttp.OkhttpUtil;

import java.io.IOException;

import okhttp3.Callback;

public class MeInfoModel {

    public void upLoadImage(String url,String path,String cookie, Callback callback) throws IOException {
        OkhttpUtil.putImg(url,path,cookie,callback);
    }

}
