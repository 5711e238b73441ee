package com.vellenia.SHMask.skincareindex.bean;

import com.vellenia.SHMask.bean.http.BaseBeanArrary;

import java.util.List;

/**
 * The answer of facialMaskUseLog/getByMouth: the uses of one month.
 */
public class SkinCareBean extends BaseBeanArrary<List<DataBean>> {
}
