/*
 * Shows one of two problem sections, chosen by the "chooseProblem" extra, and has a back button
 * that closes the screen.
 */
package com.vellenia.SHMask.problem.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.mvp.BaseActivity;

public class ProblemDetailActivity extends BaseActivity<ProblemDetailContract.View,ProblemDetailPresenter> implements ProblemDetailContract.View , View.OnClickListener {
    private ImageView backIv;
    private LinearLayout oneProblemLL,twoProblemLL;
    @Override
    protected int getLayOutId() {
        return R.layout.activity_problem_detail;
    }

    /**
     * Relies on initView having run first, since it uses the two layouts found there. The extra
     * "one" shows the first section and any other value shows the second; for only one to appear,
     * both must start non-visible.
     */
    @Override
    protected void init() {
        if(getIntent()!=null) {
            if (getIntent().getStringExtra("chooseProblem").equals("one")) {
                oneProblemLL.setVisibility(View.VISIBLE);
            } else {
                twoProblemLL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        oneProblemLL = (LinearLayout) findViewById(R.id.oneProblemLL);
        twoProblemLL = (LinearLayout) findViewById(R.id.twoProblemLL);
    }

    @Override
    public void showToast(String message) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
        }
    }
}
