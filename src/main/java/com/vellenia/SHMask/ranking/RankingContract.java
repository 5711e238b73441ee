/*
 * MVP contract for the ranking list. The presenter loads pages of records, sends upPoints for a
 * row and fetches the user's own points. The view receives each page, an empty result, a per-row
 * confirmation and the point summary.
 */
package com.vellenia.SHMask.ranking;

import com.vellenia.SHMask.mvp.BasePresenter;
import com.vellenia.SHMask.mvp.BaseView;
import com.vellenia.SHMask.ranking.bean.RecordsBean;

import java.util.List;

public class RankingContract {
    interface View extends BaseView{
        void getRankingSuccess(List<RecordsBean> recordsBeans, boolean isLastPage, boolean isRefreshing);
        void noData();
        void upPointSuccess(String id, int position);
        void setIntegral(String integrals, String tops, String rank, String headImage, String username);
    }

    interface Presenter extends BasePresenter<View> {
        void getRanking(String currentPage, String pageSize, boolean isFirstEnter,boolean isRefreshing);
        void upPoints(String id, int position);
        /**
         * 获取个人积分
         */
        void getIntegralSelf();
    }
}
