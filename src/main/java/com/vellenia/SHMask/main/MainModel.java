/*
 * Lazily builds one MainModel on the first getInstance call and returns that same instance
 * afterwards.
 */
package com.vellenia.SHMask.main;

public class MainModel {
    private static MainModel mainModel;

    private MainModel() {
    }
    //单例模式
    public static MainModel getInstance() {
        if (mainModel == null) {
            mainModel = new MainModel();
        }
        return mainModel;
    }

}
