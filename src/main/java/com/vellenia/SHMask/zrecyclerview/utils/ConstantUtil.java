/*
 * Holds the page size of 10 and the integer codes for the load-more footer states, with -1 meaning
 * hidden.
 */
package com.vellenia.SHMask.zrecyclerview.utils;

public class ConstantUtil {

    public static final int PAGE_SIZE = 10;

    //正在加载更多
    public static final int LOAD_MORE = 1;
    //加载更多 静止状态
    public static final int LOAD_MORE_BEFORE = 0;
    //加载更多 完成状态
    public static final int LOAD_MORE_COMPLETE = 2;
    //隐藏底部布局
    public static final int LOAD_MORE_HIDDEN = -1;
}
