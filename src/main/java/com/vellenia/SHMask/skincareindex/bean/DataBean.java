package com.vellenia.SHMask.skincareindex.bean;

/**
 * One use of the mask; createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class DataBean {
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }
}
