package com.vellenia.SHMask.beauty.bean;

import java.util.List;

/**
 * A page of records.
 */
public class DataBean<T> {
    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}
