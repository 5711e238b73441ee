/*
 * Offers two problem entries and a close button. Tapping an entry opens ProblemDetailActivity with
 * the extra "chooseProblem" set to "one" or "two", which the detail screen reads to pick the
 * section it shows. The presenter holds no logic, and showToast ignores its message.
 */
package com.vellenia.SHMask.problem;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.problem.detail.ProblemDetailActivity;

public class ProblemActivity extends BaseActivity<ProblemContract.View,ProblemPresenter> implements ProblemContract.View , View.OnClickListener {

    private RelativeLayout problemOne,problemTwo;
    private ImageView finishIv;
    @Override
    protected int getLayOutId() {
        return R.layout.activity_problem;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initView() {
        problemOne = (RelativeLayout) findViewById(R.id.problemOne);
        problemOne.setOnClickListener(this);
        problemTwo = (RelativeLayout) findViewById(R.id.problemTwo);
        problemTwo.setOnClickListener(this);
        finishIv = (ImageView) findViewById(R.id.finishIv);
        finishIv.setOnClickListener(this);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.problemOne:
                // The extra's value must match what ProblemDetailActivity compares against: "one"
                // shows the first section and any other value shows the second.
                startActivity(new Intent(this, ProblemDetailActivity.class).putExtra("chooseProblem", "one"));
                break;
            case R.id.problemTwo:
                startActivity(new Intent(this, ProblemDetailActivity.class).putExtra("chooseProblem", "two"));
                break;
            case R.id.finishIv:
                finish();
                break;
        }
    }
}
