/*
 * Lets the user reset the password of the account saved in SPUtils under "account" by using a
 * verification code. The three clickable views go to onClick, which hands a code request or the
 * filled-in form to the presenter. The presenter answers through the View callbacks: toasts, the
 * countdown label and enabled state of the code button, and a jump to login once the reset
 * succeeds.
 */
package com.vellenia.SHMask.findpass;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.ActController;
import com.vellenia.SHMask.login.LoginActivity;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;

public class FindPassActivity extends BaseActivity<FindPassContract.View, FindPassPresenter> implements FindPassContract.View, View.OnClickListener {
    private TextView accountTv, finishBtn;
    private Button getCodeBtn;
    private EditText codeEt, passwordEt, passwordAgain;

    private RelativeLayout backFinishRl;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_findpass;
    }

    @Override
    protected void initView() {
        // finishBtn is a TextView used as the submit button, so the cast is to TextView, not
        // Button.
        finishBtn = (TextView) findViewById(R.id.finishBtn);
        finishBtn.setOnClickListener(this);

        accountTv = (TextView) findViewById(R.id.accountTv);
        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        codeEt = (EditText) findViewById(R.id.codeEt);
        passwordAgain = (EditText) findViewById(R.id.passwordAgain);

        backFinishRl = (RelativeLayout) findViewById(R.id.backFinishRl);
        backFinishRl.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The account label is set once here and is not refreshed if the saved account changes
        // while the screen is open.
        accountTv.setText("当前账户:" + SPUtils.get("account", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backFinishRl:
                finish();
                break;
            case R.id.getCodeBtn:
                // The code goes to the saved account, not to anything typed on this screen.
                String account = SPUtils.get("account", "");
                mPresenter.getCode(account);
                break;
            case R.id.finishBtn:
                // Argument order is account, confirm, new, code to match updatePwdByCode, so
                // passwordAgain fills the confirmPwd slot and passwordEt fills the newPwd slot.
                mPresenter.updatePwdByCode(
                        SPUtils.get("account", ""),
                        passwordAgain.getText().toString(),
                        passwordEt.getText().toString(),
                        codeEt.getText().toString());
                break;
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void upDateSuccess() {
        ActController.toLogin(this, LoginActivity.class, "loginOut");
    }

    @Override
    public void showCountDown(String text, boolean enable) {
        // While the countdown runs the presenter passes false and the button is disabled; it
        // passes true when the countdown ends. The label is replaced in both cases.
        if (enable) {
            getCodeBtn.setEnabled(true);
        } else {
            getCodeBtn.setEnabled(false);
        }
        getCodeBtn.setText(text);
    }

}
