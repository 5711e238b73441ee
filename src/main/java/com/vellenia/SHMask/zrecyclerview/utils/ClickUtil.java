/*
 * Treats a call within 500 ms of the last accepted call as a fast click; only accepted calls
 * update the shared time.
 */
package com.vellenia.SHMask.zrecyclerview.utils;

public class ClickUtil {

    private static long lastClickTime;


    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
