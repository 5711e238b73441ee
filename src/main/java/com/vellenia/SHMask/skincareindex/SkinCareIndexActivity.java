/*
 * Shows a month calendar that marks the days a mask was used, with the month's total. init fixes
 * the calendar range and shows a loading dialog, then after MvpApp.DELAY_NUM asks the presenter
 * for the current month. Each calendar page change asks again for the shown month as a yyyyMM
 * string. The presenter answers through getDataSuccess, which sets the count and marks each
 * record's day, or through showToast, which closes the dialog and shows the message. init reads
 * calendarView and title, so initView must already have bound them.
 */
package com.vellenia.SHMask.skincareindex;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.utils.CalendarUtil;
import com.othershe.calendarview.weiget.CalendarView;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.skincareindex.bean.SkinCareBean;
import com.vellenia.SHMask.utils.TimeUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;

public class SkinCareIndexActivity extends BaseActivity<SkinCareIndexContract.View, SkinCareIndexPresenter> implements SkinCareIndexContract.View, View.OnClickListener {
    private TextView title;
    private CalendarView calendarView;
    private TextView careNum;
    private ImageView finishIv;
    private LoadDialog loadDialog;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_skincareindex;
    }

    @Override
    protected void init() {
        long tamp = System.currentTimeMillis();
        String time = TimeUtils.timeStampToTime3(tamp + "");
        // The range starts at 2019.1, the same year and month passed as the base to dateToPosition
        // in getDataSuccess, so the computed page positions line up with the calendar's own pages.
        calendarView.setStartEndDate("2019.1", "2029.12")
                .setInitDate(time)
                .init();
        loadDialog = new LoadDialog(SkinCareIndexActivity.this);
        loadDialog.isLoadTvShow(true);
        loadDialog.setText("正在加载，请稍后");
        loadDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long tamp = System.currentTimeMillis();
                String time = TimeUtils.timeStampToTime4(tamp + "");
                mPresenter.getByMouth(time);
            }
        }, MvpApp.DELAY_NUM);

        long tamp1 = System.currentTimeMillis();
        String time1 = TimeUtils.timeStampToTime5(tamp1 + "");
        title.setText(time1);

        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // Pads the month to two digits so the request matches yyyyMM: a page of {2024, 3}
                // sends "202403", not "20243".
                title.setText(date[0] + "年" + date[1] + "月");
                String month = date[1] + "";
                String year = date[0] + "";
                if (date[1] < 10) {
                    month = "0" + date[1];
                }
                mPresenter.getByMouth(year + month);
            }
        });
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        calendarView = findViewById(R.id.calendar);
        careNum = findViewById(R.id.careNum);
        finishIv = findViewById(R.id.finishIv);
        finishIv.setOnClickListener(this);
    }

    @Override
    public void showToast(String txt) {
        // Failure messages also end the loading wait, so the dialog is closed here before the
        // toast.
        loadDialog.dismiss();
        ToastUtil.showShortToast(txt);
    }

    /**
     * Public with a single View argument, the form Android requires of a click handler named in a
     * layout's onClick attribute; nextMonth has the same shape.
     */
    public void lastMonth(View v) {
        calendarView.lastMonth();
    }

    public void nextMonth(View v) {
        calendarView.nextMonth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finishIv:
                finish();
                break;
        }
    }

    @Override
    public void getDataSuccess(SkinCareBean skinCareBean) {
        loadDialog.dismiss();
        careNum.setText(skinCareBean.getData().size() + "");
        // Each createTime is turned into a timestamp and split into day, month and year strings,
        // and dateToPosition counts the page from the 2019/1 base. An exception on any record ends
        // the loop, so earlier records stay marked and the count is already shown.
        try {
            for (int i = 0; i < skinCareBean.getData().size(); i++) {
                String date = skinCareBean.getData().get(i).getCreateTime();
                String timeStamp = TimeUtils.dateToStamp(date);
                String day = TimeUtils.timeStampToTime9(timeStamp);
                String month = TimeUtils.timeStampToTime8(timeStamp);
                String year = TimeUtils.timeStampToTime7(timeStamp);
                calendarView.setChooseDate(Integer.parseInt(day), true, CalendarUtil.dateToPosition(Integer.parseInt(year), Integer.parseInt(month), 2019, 1));
            }
        } catch (Exception ignored) {
        }
    }
}
