/*
 * An activity screen that edits one profile value, chosen by the "position" extra: a nickname,
 * which is handed straight back to the caller, or a phone number, which is changed on the server
 * through the presenter after a verification code is sent. init shows the matching input and
 * title, and it uses the view fields, so initView must have run before it. onClick checks the
 * input and either finishes with a result or asks the presenter to act. The presenter answers
 * through showCountDown for the code button, showToast for messages and upDataPhoneSuccess for a
 * finished change.
 */
package com.vellenia.SHMask.inputinfo;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;

public class InputInfoActivity extends BaseActivity<InputInfoContract.View, InputInfoPresenter> implements InputInfoContract.View,View.OnClickListener {
    private LinearLayout backLL;
    /**
     * Holds "nickName" or "upDatePhone"; any other value leaves both inputs hidden and makes the
     * finish button do nothing.
     */
    private String position;
    private TextView titleName,finishBtn,getCode;
    private EditText nickNameEt,getCodeEt,phoneEt;
    private LoadDialog loadDialog ;
    private LinearLayout upDatePhoneLL;
    private String nameStr;//传过来的数据
    @Override
    protected int getLayOutId() {
        return R.layout.activity_inputinfo;
    }

    @Override
    protected void init() {
        // One dialog covers the whole phone update: it is shown on submit and closed by showToast
        // or upDataPhoneSuccess, whichever the presenter calls.
        loadDialog=new LoadDialog(this);
        loadDialog.isLoadTvShow(true);
        loadDialog.setText("更改中，请稍后");
        if(getIntent()!=null) {
            position = getIntent().getStringExtra("position");
            nameStr = getIntent().getStringExtra("nameStr");
            // The caller must always pass the position extra, because equals is called on it
            // directly.
            if (position.equals("nickName")) {
                nickNameEt.setVisibility(View.VISIBLE);
                titleName.setText("修改昵称");
                if(nameStr!=null){
                    nickNameEt.setText(nameStr);
                }
            } else if (position.equals("upDatePhone")) {
                upDatePhoneLL.setVisibility(View.VISIBLE);
                titleName.setText("手机号码");
            }
        }
    }

    @Override
    protected void initView() {
        titleName = (TextView) findViewById(R.id.titleName);
        nickNameEt = (EditText) findViewById(R.id.nickNameEt);
        upDatePhoneLL = (LinearLayout) findViewById(R.id.upDatePhoneLL);
        finishBtn = (TextView) findViewById(R.id.finishBtn);
        finishBtn.setOnClickListener(this);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        backLL = (LinearLayout) findViewById(R.id.backLL);
        backLL.setOnClickListener(this);
        getCode = (TextView) findViewById(R.id.getCode);
        getCode.setOnClickListener(this);
        getCodeEt = (EditText) findViewById(R.id.getCodeEt);
    }

    @Override
    public void showToast(String msg) {
        // Every presenter message, success or error, also closes the loading dialog, so a failed
        // request never leaves it stuck on screen.
        loadDialog.dismiss();
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backLL:
                finish();
                break;
            case R.id.finishBtn://完成按钮
                Intent intent = new Intent();

                if (position.equals("nickName")) {
                    // Only an exactly empty string is rejected, so a nickname of spaces is
                    // accepted.
                    if("".equals(nickNameEt.getText().toString())){
                        ToastUtil.showShortToast("昵称不能为空");
                        return;
                    }
                    intent.putExtra("nickName", nickNameEt.getText().toString());
                    // Result code 0 carries "nickName", while upDataPhoneSuccess uses 1 with
                    // "upDatePhone". The caller tells them apart by request code, and a cancel
                    // carries no data.
                    setResult(0, intent);
                    finish();
                } else if (position.equals("upDatePhone")) {
                    if("".equals(phoneEt.getText().toString())){
                        ToastUtil.showShortToast("手机号码不能为空");
                        return;
                    }
                    // The request is posted on a Handler after MvpApp.DELAY_NUM ms, so the code
                    // and phone fields are read when the Runnable runs, not at the moment of the
                    // click.
                    loadDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mPresenter.upDataPhone(getCodeEt.getText().toString(),phoneEt.getText().toString());
                        }
                    }, MvpApp.DELAY_NUM);
                }

                break;
            case R.id.getCode://获取验证码
                // The value sent as the contact key comes from the phone field; the presenter
                // rejects it if empty and starts the 60 second countdown otherwise.
                String emailStr = phoneEt.getText().toString();
                mPresenter.getCode("https://app.example/sjtyApi/app/sendCode_1",emailStr);
                break;
        }
    }

    @Override
    public void showCountDown(String msg, boolean enable) {
        // The button stays disabled while the countdown runs, so a new code can't be requested
        // until the presenter's timer finishes and re-enables it.
        if(enable){
            getCode.setEnabled(true);
        }else{
            getCode.setEnabled(false);
        }
        getCode.setText(msg);
    }

    @Override
    public void upDataPhoneSuccess() {
        // Reached only when the server answers status "200"; the new number is returned under
        // "upDatePhone" with result code 1.
        loadDialog.dismiss();
        ToastUtil.showShortToast("手机号码已修改");
        Intent intent = new Intent();
        intent.putExtra("upDatePhone", phoneEt.getText().toString());
        setResult(1, intent);
        finish();
    }
}
