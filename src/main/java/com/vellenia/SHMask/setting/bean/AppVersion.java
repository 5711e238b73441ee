/*
 * Envelope whose data is the latest published version: its name, number, description and download
 * url.
 */
package com.vellenia.SHMask.setting.bean;

import com.vellenia.SHMask.bean.http.BaseBeanArrary;

/**
 * The answer of appVersion/lastVersion: versionCode is the version's name, versionNum its number.
 */
public class AppVersion extends BaseBeanArrary<AppVersion.DataBean> {

    public static class DataBean {
        private String versionCode;
        /**
         * The only numeric field; versionCode is the text form of the version.
         */
        private int versionNum;
        private String vesionDesc;
        private String appUrl;

        public String getVersionCode() {
            return versionCode;
        }

        public int getVersionNum() {
            return versionNum;
        }

        public String getVesionDesc() {
            return vesionDesc;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }
}
