/*
 * Shows a paged, pull-to-refresh list of records and drives it through the presenter. init relies
 * on the views bound by initView: it builds the adapter and, after MvpApp.DELAY_NUM, asks for the
 * first three records before the current time. Pull refresh, the retry text and scrolling to the
 * end each issue further requests. Results come back in getDataSuccess or getDataFail, which clear
 * the refresh flag, switch between the loading, empty and list panels, and update the shared
 * footerData that the adapter draws. Counter changes arrive over EventBus and are applied to
 * recordsBeans in place.
 */
package com.vellenia.SHMask.beauty;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.adapter.BeautyAdapter;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.eventbus.EventBusMessage;
import com.vellenia.SHMask.beauty.bean.RecordsBean;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.utils.DensityUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.SHMask.view.WrapContentLinearLayoutManager;
import com.vellenia.SHMask.view.loading.AVLoadingIndicatorView;
import com.vellenia.SHMask.zrecyclerview.bean.FooterData;
import com.vellenia.SHMask.zrecyclerview.recyclerview.RecyclerViewScrollListener;
import com.vellenia.SHMask.zrecyclerview.utils.ConstantUtil;
import com.vellenia.SHMask.zrecyclerview.view.LoadRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeautyFragment extends BaseFragment<BeautyContract.View, BeautyPresenter>
        implements BeautyContract.View, RecyclerViewScrollListener.OnLoadListener, View.OnClickListener {
    private LoadRecyclerView recy;
    private SwipeRefreshLayout refresh;
    private BeautyAdapter adapter;
    /**
     * Backing list handed to the adapter; refresh results replace its contents, load-more results
     * are appended, and EventBus messages index into it by position.
     */
    private List<RecordsBean> recordsBeans = new ArrayList<>();
    private RelativeLayout loadViewRl;
    private AVLoadingIndicatorView loadView;
    /**
     * Single footer state object shared with the adapter; reflashFooterView mutates it and pushes
     * it back through reflushFooterData.
     */
    private FooterData footerData;
    private TextView noDataTvs;
    private RelativeLayout noDataRl;
    //是否允许加载
    private boolean isAbleLoading = true;
    //是否正在更新
    private boolean mIsRefreshing = false;
    private LoadDialog loadDialog;

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    @Override
    protected int getLayOutId() {
        return R.layout.fragment_beauty;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // The dialog shows the loading text; loadView and recy, used below, must already be bound
        // by initView.
        loadDialog = new LoadDialog(getActivity());
        loadDialog.isLoadTvShow(true);
        loadDialog.setText("加载中");
        loadView.smoothToShow();
        //初始化adapter
        initRecy(recordsBeans);

        // Delayed by MvpApp.DELAY_NUM, the first page asks for 3 records with the current time in
        // yyyyMMddHHmmss form as the cutoff and isRefresh true, so the result replaces
        // recordsBeans instead of being appended.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取当前系统时间
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());
                mPresenter.getBeautyData(true, "3", df.format(date), "1", true);
            }
        }, MvpApp.DELAY_NUM);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        noDataTvs = (TextView) view.findViewById(R.id.noDataTvs);
        noDataRl = (RelativeLayout) view.findViewById(R.id.noDataRl);
        // Retry tap on the empty panel hides it, shows the loading panel and repeats the initial
        // request; loadView is only read when clicked, after the assignment below has run.
        noDataTvs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadView.smoothToShow();
                noDataRl.setVisibility(View.GONE);
                loadViewRl.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //获取当前系统时间
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date date = new Date(System.currentTimeMillis());
                        mPresenter.getBeautyData(true, "3", df.format(date), "1", true);
                    }
                }, MvpApp.DELAY_NUM);
            }
        });
        loadView = (AVLoadingIndicatorView) view.findViewById(R.id.loadView);
        recy = (LoadRecyclerView) view.findViewById(R.id.recy);
        loadViewRl = (RelativeLayout) view.findViewById(R.id.loadViewRl);
        // footerData must exist before initRecy hands it to the adapter; it starts with the "load
        // more before" title and with footer and progress hidden.
        footerData = new FooterData(false, false, getResources().getString(R.string.load_more_before));
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeColors(Color.RED);
        // Pull refresh re-enables paging and blocks list touches, then requests the newest 3
        // records with newOrOld "0" (the other requests send "1") and isRefresh true.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isAbleLoading = true;
                mIsRefreshing = true;
                //获取当前系统时间
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());
                mPresenter.getBeautyData(true, "3", df.format(date), "0", true);
            }
        });
    }

    /**
     * 初始化recy
     */
    private void initRecy(List<RecordsBean> adapterList) {
        // The adapter and this fragment share the same recordsBeans instance and footerData, so
        // later changes appear once a notify or reflush call is made.
        adapter = new BeautyAdapter(getActivity(), adapterList, footerData);
        WrapContentLinearLayoutManager layoutmanager = new WrapContentLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recy.setLayoutManager(layoutmanager);
        recy.setOnLoadListener(this);
        recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item except the one at position recordsBeans.size(), the slot right after
                // the last record, gets a bottom offset of minus 45dp, so items overlap by that
                // amount; with 3 records, positions 0 to 2 overlap and position 3 does not.
                if (parent.getChildLayoutPosition(view) != recordsBeans.size())
                    outRect.bottom = -DensityUtils.dp2px(getActivity(), 45);
            }
        });
        //此处事件拦截在刷新时禁止滑动RecyclerView操作
        recy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow touches while refreshing so the list cannot scroll or trigger onLoad
                // mid-refresh; the flag is cleared when a refresh result reaches getDataSuccess
                // or getDataFail.
                if (mIsRefreshing) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        recy.setAdapter(adapter);
    }

    @Override
    public void getDataSuccess(List<RecordsBean> beans, boolean isAll, boolean isRefresh) {
        //下拉刷新追加完成
        if (isRefresh) {
            mIsRefreshing = false;
            if (beans.size() != 0) {
                recordsBeans.clear();
            }
        }
        // Whatever the request was, all loading indicators are dismissed and the list is made
        // visible.
        loadDialog.dismiss();
        loadView.hide();
        loadViewRl.setVisibility(View.GONE);
        if (noDataRl.getVisibility() == View.VISIBLE) {
            noDataRl.setVisibility(View.GONE);
        }
        if (loadViewRl.getVisibility() == View.VISIBLE) {
            loadViewRl.setVisibility(View.GONE);
        }
        if (recy.getVisibility() == View.GONE) {
            recy.setVisibility(View.VISIBLE);
        }
        if (refresh.isRefreshing()) {
            refresh.setRefreshing(false);
        }
        // The presenter sets isAll when the page is empty: the footer is set to complete and then
        // hidden. Otherwise the records are appended (after the clear above on refresh) and the
        // adapter is refreshed.
        if (isAll) {
            reflashFooterView(ConstantUtil.LOAD_MORE_COMPLETE);
            reflashFooterView(ConstantUtil.LOAD_MORE_HIDDEN);
        } else {
            if (beans.size() != 0) {
                recordsBeans.addAll(beans);
                setAdapter(isAll);
            }
        }
    }

    @Override
    public void getDataFail(String message) {
        // Failure also ends a refresh, so touches reach the list again, and shows the empty panel
        // whose text retries the request.
        mIsRefreshing = false;
        loadDialog.dismiss();
        loadView.hide();
        ToastUtil.showShortToast(message);
        if (refresh.isRefreshing()) {
            refresh.setRefreshing(false);
        }
        if (loadViewRl.getVisibility() == View.VISIBLE) {
            loadViewRl.setVisibility(View.GONE);
        }
        if (noDataRl.getVisibility() == View.GONE) {
            noDataRl.setVisibility(View.VISIBLE);
        }
        reflashFooterView(ConstantUtil.LOAD_MORE_HIDDEN);
    }

    @Override
    public void showToast(String message) {
        loadDialog.dismiss();
        loadView.hide();
        ToastUtil.showShortToast(message);
        if (refresh.isRefreshing()) {
            refresh.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventBusMessage message) {
        // Positions in the message index recordsBeans directly, so they must still match the list
        // when the message is delivered. HTML_MESSAGE marks the record as topped and adds one to
        // its top count, "WatchMessage" adds one to its view count, and the whole adapter is then
        // redrawn.
        if (message.getMsg().equals(MvpApp.HTML_MESSAGE)) {
            recordsBeans.get(message.getPosition()).setToped(true);
            recordsBeans.get(message.getPosition()).setTopNum(recordsBeans.get(message.getPosition()).getTopNum() + 1);
        } else if (message.getMsg().equals("WatchMessage")) {
            recordsBeans.get(message.getPosition()).setSeeNum(recordsBeans.get(message.getPosition()).getSeeNum() + 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册订阅者（防止内存泄漏，需要在对应的生命周期解除订阅）
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册(通信完毕后取消注册)
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoad() {
        // Paging needs at least 3 records, the page size, so a shorter first page never triggers
        // load more.
        if (recordsBeans.size() >= 3 && isAbleLoading) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The last record's createTime, with '-', ':' and spaces stripped, becomes the
                    // cutoff; the pattern yyyy-MM-dd HH:mm:ss turns into yyyyMMddHHmmss. isRefresh
                    // false makes the result append.
                    String s = recordsBeans.get(recordsBeans.size() - 1).getCreateTime().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
                    mPresenter.getBeautyData(true, "3", s.trim(), "1", false);
                }
            }, MvpApp.DELAY_NUM);
            // The footer switches to its loading state at once, before the delayed request fires,
            // and any swipe spinner is stopped.
            reflashFooterView(ConstantUtil.LOAD_MORE);
            refresh.setRefreshing(false);
        } else {
            // With too few records or paging disabled, the end-of-list footer is shown instead.
            reflashFooterView(ConstantUtil.LOAD_MORE_COMPLETE);
        }
    }

    private void setAdapter(boolean isAll) {
        // The null branch only runs if initRecy has not created the adapter; otherwise the
        // existing adapter gets the same list through reflushList.
        if (adapter == null) {
            adapter = new BeautyAdapter(getActivity(), recordsBeans, footerData);
            adapter.setHasStableIds(true);
            recy.setAdapter(adapter);
        } else {
            adapter.reflushList(recordsBeans);
        }
        // Both paths end with the footer hidden; when everything is loaded it passes through the
        // complete state first.
        if (isAll) {
            reflashFooterView(ConstantUtil.LOAD_MORE_COMPLETE);
            reflashFooterView(ConstantUtil.LOAD_MORE_HIDDEN);
        } else {
            reflashFooterView(ConstantUtil.LOAD_MORE_HIDDEN);
        }
    }

    /**
     * 刷新Footview
     *
     * @param type -1:隐藏 0:下拉显示“上拉刷新” 1：上拉显示“正在加载...” 2:显示“已经到底儿了”
     */
    private void reflashFooterView(int type) {
        // Every case first clears the list's loading flag so onLoad can fire again, then sets
        // footer visibility, progress and title; the hidden case keeps the complete title. An
        // unmatched type leaves footerData unchanged but still pushes it to the adapter.
        switch (type) {
            case ConstantUtil.LOAD_MORE_HIDDEN:
                recy.setLoading(false);
                footerData.setShowProgressBar(false);
                footerData.setShowFooter(false);
                footerData.setTitle(getResources().getString(R.string.load_more_complete));
                break;
            case ConstantUtil.LOAD_MORE_BEFORE:
                recy.setLoading(false);
                footerData.setShowProgressBar(false);
                footerData.setShowFooter(true);
                footerData.setTitle(getResources().getString(R.string.load_more_before));
                break;
            case ConstantUtil.LOAD_MORE:
                recy.setLoading(false);
                footerData.setShowProgressBar(true);
                footerData.setShowFooter(true);
                footerData.setTitle(getResources().getString(R.string.load_more));
                break;
            case ConstantUtil.LOAD_MORE_COMPLETE:
                recy.setLoading(false);
                footerData.setShowProgressBar(false);
                footerData.setShowFooter(true);
                footerData.setTitle(getResources().getString(R.string.load_more_complete));
                break;
        }
        // Pushes the changed footerData back to the adapter; skipped while no adapter exists.
        if (adapter != null) {
            adapter.reflushFooterData(footerData);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
