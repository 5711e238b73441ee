/*
 * One-method callback that passes its result on as a string.
 */
package com.vellenia.blelibrary.base.interfaces;

/**
 * 通知打开完成
 */
public interface NotificationFilsh {
    void notificationFilsh(String result);
}
