/*
 * Shows a paged ranking list with pull-to-refresh and load-more. Rows build up in rankingData,
 * which the adapter shares, and getRankingSuccess appends each page and sets the footer. onRefresh
 * clears the list and resets page before asking for page 1, while onLoad increments page. Every
 * request runs after MvpApp.DELAY_NUM and also refetches the user's points. Errors arrive through
 * showToast, which ends any refresh.
 */
package com.vellenia.SHMask.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.ranking.bean.PersonalInfo;
import com.vellenia.SHMask.ranking.bean.RecordsBean;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.WrapContentLinearLayoutManager;
import com.vellenia.SHMask.view.loading.AVLoadingIndicatorView;
import com.vellenia.SHMask.zrecyclerview.adapter.RvAdapter;
import com.vellenia.SHMask.zrecyclerview.bean.FooterData;
import com.vellenia.SHMask.zrecyclerview.recyclerview.RecyclerViewScrollListener;
import com.vellenia.SHMask.zrecyclerview.recyclerview.viewholder.RVHolder;
import com.vellenia.SHMask.zrecyclerview.utils.ConstantUtil;
import com.vellenia.SHMask.zrecyclerview.view.AutoSwipeRefreshLayout;
import com.vellenia.SHMask.zrecyclerview.view.LoadRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends BaseFragment<RankingContract.View, RankingPresenter> implements RankingContract.View, SwipeRefreshLayout.OnRefreshListener, RecyclerViewScrollListener.OnLoadListener, RVHolder.OnClickListener, View.OnClickListener {

    // 底部加载栏状态
    private static final int STATE_COMPLETE = -1;
    private static final int STATE_BEFORE = 0;
    /**
     * STATE_LOAD shows a progress bar while the next page is requested. STATE_FINISH keeps the
     * footer visible with the completed text, and STATE_COMPLETE hides the footer.
     */
    private static final int STATE_LOAD = 1;
    private static final int STATE_FINISH = 2;

    private AutoSwipeRefreshLayout swipeLayout;
    private LoadRecyclerView recy;
    private List<RecordsBean> rankingData = new ArrayList<>();
    private RvAdapter adapter;
    /**
     * One-based page number sent to getRanking; onLoad increments it and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Created in initView and given to the adapter in init, so init must run after initView.
     */
    private FooterData footerData;
    private boolean isAbleLoading = true;
    /**
     * Set once a page arrives flagged as the last; after that, onLoad makes no request until
     * onRefresh clears it.
     */
    private boolean isBottom = false;
    private AVLoadingIndicatorView loadView;
    /**
     * True from onRefresh until the refresh result or an error arrives; while it is set, the
     * list's touch listener consumes touches.
     */
    private boolean mIsRefreshing=false;
    private TextView noDataTv;

    @Override
    protected int getLayOutId() {
        return R.layout.fragment_ranking;
    }

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }


    /**
     * Depends on loadView, recy and footerData from initView. Hides the list behind the loader and
     * attaches the adapter, then after the delay requests the user's points and page 1 as a first
     * entry, not a refresh.
     */
    @Override
    protected void init(View view, Bundle savedInstanceState) {
        loadView.smoothToShow();
        recy.setVisibility(View.GONE);
        adapter = new RvAdapter(getActivity(), rankingData,footerData);
        recy.setAdapter(adapter);
        adapter.setOnClickListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.getIntegralSelf();
                mPresenter.getRanking(page+"", ConstantUtil.PAGE_SIZE + "",true,false);
            }
        }, MvpApp.DELAY_NUM);

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        swipeLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_red_dark,
                android.R.color.holo_red_dark, android.R.color.holo_red_dark);
        swipeLayout.setOnRefreshListener(this);
        recy = (LoadRecyclerView) view.findViewById(R.id.recy);
        // Returning true during a refresh swallows touches, so the list can't be scrolled or
        // tapped until the refresh ends.
        recy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing) return true;//返回true，会拦截touch事件，onTouch中子view不会分发；
                return false;//返回false，不会拦截touch事件，onTouch中子view会分发；
            }
        });
        loadView = (AVLoadingIndicatorView) view.findViewById(R.id.loadView);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy.setLayoutManager(manager);
        recy.setOnLoadListener(this);
        // Pull-to-refresh is enabled only at the top of the list: the first child's top must be 0
        // or more and the list unable to scroll up. With the first row at -40 pixels, it is
        // disabled.
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically 检测某方向上是否还可滚动 传正时，检测向下是否可以滚动 传负时，检测向上是否可以滚动
                int toTop = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0)
                 toTop = recyclerView.getChildAt(0).getTop();
                //当RecyclerView的顶部Y大于或等于零的时候使能下拉刷新
                swipeLayout.setEnabled(toTop >= 0 && recyclerView != null && !recyclerView.canScrollVertically(-1));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        footerData = new FooterData(false, false, getResources().getString(R.string.load_more_before));

        noDataTv = (TextView) view.findViewById(R.id.noDataTv);
        noDataTv.setOnClickListener(this);
    }


    /**
     * Clears the refresh flag only for refresh results, reveals the list, and stops the spinner.
     * It then appends the page, so rankingData must already be empty for page 1, or rows would
     * repeat.
     */
    @Override
    public void getRankingSuccess(List<RecordsBean> recordsBeans, boolean isLastPage, boolean isRefreshing) {
        if(isRefreshing){
            mIsRefreshing=false;
        }
        loadView.hide();
        recy.setVisibility(View.VISIBLE);
        if(noDataTv.getVisibility()==View.VISIBLE){
            noDataTv.setVisibility(View.GONE);
        }
        if(recy.getVisibility()==View.GONE){
            recy.setVisibility(View.VISIBLE);
        }
        swipeLayout.setRefreshing(false);
        rankingData.addAll(recordsBeans);
        setAdapter(isLastPage);

    }

    /**
     * Shows the empty text only when nothing has loaded yet; after earlier pages, only the footer
     * is hidden.
     */
    @Override
    public void noData() {
        if (rankingData.size() == 0) {
            noDataTv.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);
        }
        reflashFooterView(STATE_COMPLETE);
    }

    /**
     * Creates an adapter only if none exists, and otherwise hands the list to reflushList. A last
     * page sets isBottom and shows the finished footer; any other page hides the footer.
     */
    private void setAdapter(boolean islastPage) {
        if (adapter == null) {
            adapter = new RvAdapter(getActivity(), rankingData, footerData);
            adapter.setHasStableIds(true);
            recy.setAdapter(adapter);
        } else {
            adapter.reflushList(rankingData);
        }
        if (islastPage) {
            isBottom = true;
            reflashFooterView(STATE_FINISH);
        } else {
            reflashFooterView(STATE_COMPLETE);
        }
    }

    /**
     * Each state clears recy's loading flag, updates the shared footerData and pushes it to the
     * adapter. COMPLETE and FINISH share the completed title and differ only in whether the footer
     * shows.
     */
    private void reflashFooterView(int STATE) {
        switch (STATE) {
            case STATE_BEFORE:
                recy.setLoading(false);
                footerData.setShowProgressBar(false);
                footerData.setShowFooter(true);
                footerData.setTitle(getResources().getString(R.string.load_more_before));
                break;
            case STATE_LOAD:
                recy.setLoading(false);
                footerData.setShowProgressBar(true);
                footerData.setShowFooter(true);
                footerData.setTitle(getResources().getString(R.string.load_more));
                break;
            case STATE_COMPLETE:
                recy.setLoading(false);
                footerData.setShowProgressBar(false);
                footerData.setShowFooter(false);
                footerData.setTitle(getResources().getString(R.string.load_more_complete));
                break;
            case STATE_FINISH:
                recy.setLoading(false);
                footerData.setShowProgressBar(false);
                footerData.setShowFooter(true);
                footerData.setTitle(getResources().getString(R.string.load_more_complete));
                break;

        }
        if (adapter != null)
            adapter.reflushFooterData(footerData);
    }

    /**
     * Resets paging and clears the list before the delayed request, so page 1 replaces the old
     * rows instead of being appended to them.
     */
    @Override
    public void onRefresh() {
        mIsRefreshing=true;
        page = 1;
        isBottom = false;
        isAbleLoading = true;
        rankingData.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.getIntegralSelf();
                mPresenter.getRanking(page+"", ConstantUtil.PAGE_SIZE + "",true,true);

            }
        }, MvpApp.DELAY_NUM);
    }

    /**
     * Fewer rows than ConstantUtil.PAGE_SIZE means everything fit in one page, so only the
     * finished footer shows: with a page size of 10 and 7 rows, nothing is requested. Otherwise it
     * asks for the next page unless the last one has arrived.
     */
    @Override
    public void onLoad() {
        //单次小于十条不加载
        if (rankingData.size() < ConstantUtil.PAGE_SIZE || !isAbleLoading) {
            reflashFooterView(STATE_FINISH);
        } else {
            if (isBottom) {
                return;
            }
            page++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.getIntegralSelf();
                    mPresenter.getRanking(page + "", ConstantUtil.PAGE_SIZE + "",false,false);
                }
            }, MvpApp.DELAY_NUM);

            // The loading footer appears at once, and the swipe spinner is stopped so that only
            // one indicator shows.
            reflashFooterView(STATE_LOAD);
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Row click from RVHolder; forwards the record id and its index in rankingData to the
     * presenter.
     */
    @Override
    public void upPoint(String id, int position) {
        mPresenter.upPoints(id,position);
    }

    /**
     * position must still index the same row in rankingData. The row is marked with setToped(true)
     * and its count rises by one, from 4 to 5 for example, then the whole list is redrawn.
     */
    @Override
    public void upPointSuccess(String id, int position) {
        rankingData.get(position).setToped(true);
        rankingData.get(position).setTops(rankingData.get(position).getTops()+1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Packs the user's own summary strings into a PersonalInfo for the adapter created in init.
     */
    @Override
    public void setIntegral(String integrals, String tops, String rank, String headImage, String username) {
        PersonalInfo personalInfo =new PersonalInfo();
        personalInfo.setHeadImage(headImage);
        personalInfo.setIntegrals(integrals);
        personalInfo.setRank(rank);
        personalInfo.setTops(tops);
        personalInfo.setUsername(username);
        adapter.setPersonalInfo(personalInfo);
    }

    /**
     * Error path: besides the toast, it ends the refresh flag and hides both the loader and the
     * spinner, so the list takes touches again.
     */
    @Override
    public void showToast(String message) {
        mIsRefreshing=false;
        loadView.hide();
        if(swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
        }
        ToastUtil.showShortToast(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the empty state: shows the loader and re-requests the current page as a
            // first entry.
            case R.id.noDataTv:
                loadView.smoothToShow();
                noDataTv.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.getIntegralSelf();
                        mPresenter.getRanking(page+"", ConstantUtil.PAGE_SIZE + "",true,false);
                    }
                }, MvpApp.DELAY_NUM);
                break;
        }
    }
}
