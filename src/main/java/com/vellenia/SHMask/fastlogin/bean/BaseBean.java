package com.vellenia.SHMask.fastlogin.bean;

import com.vellenia.SHMask.bean.http.BaseBeanArrary;

/**
 * A server answer whose data is read as it comes (the reason text with "302").
 */
public class BaseBean extends BaseBeanArrary<Object> {
}
