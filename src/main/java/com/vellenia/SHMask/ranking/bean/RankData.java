package com.vellenia.SHMask.ranking.bean;

import com.vellenia.SHMask.bean.http.BaseBeanArrary;
import com.vellenia.SHMask.beauty.bean.DataBean;

/**
 * The answer of integral/rankingUserWithSelf: a page of records.
 */
public class RankData extends BaseBeanArrary<DataBean<RecordsBean>> {
}
