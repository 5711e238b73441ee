/*
 * Settings screen that wires each row to an action: logging out behind a LoginOut confirmation,
 * opening the password and about screens, a toast for firmware update, and a delayed app version
 * check. The presenter answers through the View callbacks. loginOutSuccess wipes stored
 * preferences and cache, closes activities and goes to the login screen. checkVersionSuccess
 * decides whether the server's version is newer than the installed one and hands the download
 * details to UpDataApp. showToast also closes the loading dialog, so error replies from either
 * request clear it.
 */
package com.vellenia.SHMask.setting;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.about.AboutActivity;
import com.vellenia.SHMask.app.ActController;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.findpass.FindPassActivity;
import com.vellenia.SHMask.login.LoginActivity;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.setting.bean.AppVersion;
import com.vellenia.SHMask.setting.dialog.LoginOut;
import com.vellenia.SHMask.utils.AppUtils;
import com.vellenia.SHMask.utils.CacheUtil;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity<SettingContract.View, SettingPresenter> implements SettingContract.View, View.OnClickListener {

    private LoadDialog loadDialog;
    private TextView loginOut;
    private RelativeLayout upDatePassword;
    private ImageView settingBackIv;
    private RelativeLayout upDataRl;
    private RelativeLayout firmwareUpdateRl;
    private RelativeLayout aboutRl;
    private TextView versionTv;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        // A single loading dialog is built here and reused for every version check, being shown on
        // click and dismissed by the presenter's callbacks.
        loadDialog = new LoadDialog(this);
        loadDialog.setText("正在检查版本");
        loadDialog.isLoadTvShow(true);
    }

    @Override
    protected void initView() {
        loginOut = (TextView) findViewById(R.id.loginOut);
        loginOut.setOnClickListener(this);
        upDatePassword = (RelativeLayout) findViewById(R.id.upDatePassword);
        upDatePassword.setOnClickListener(this);
        settingBackIv = (ImageView) findViewById(R.id.settingBackIv);
        settingBackIv.setOnClickListener(this);
        upDataRl = (RelativeLayout) findViewById(R.id.upDataRl);
        upDataRl.setOnClickListener(this);
        firmwareUpdateRl = (RelativeLayout) findViewById(R.id.firmwareUpdateRl);
        firmwareUpdateRl.setOnClickListener(this);
        aboutRl = (RelativeLayout) findViewById(R.id.aboutRl);
        aboutRl.setOnClickListener(this);
        versionTv = findViewById(R.id.versionTv);
        versionTv.setText("当前版本：" + AppUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //退出
            case R.id.loginOut:
                LoginOut loginOut = new LoginOut(this);
                // The LoginOut constructor already shows its dialog. The logout request is sent
                // only when its confirm button is pressed, because that button is what calls this
                // lambda.
                loginOut.setOnClickListener(() -> mPresenter.loginOut());
                break;
            //跳转到修改密码界面
            case R.id.upDatePassword:
                startActivity(new Intent(this, FindPassActivity.class));
                break;
            case R.id.settingBackIv:
                finish();
                break;
            case R.id.upDataRl:
                // The dialog appears at once, but the request starts MvpApp.DELAY_NUM milliseconds
                // later on a Handler tied to this thread's Looper. The dialog stays up until
                // checkVersionSuccess or showToast dismisses it.
                loadDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.checkVersion();
                    }
                }, MvpApp.DELAY_NUM);
                break;
            case R.id.firmwareUpdateRl:
                ToastUtil.showShortToast("点击了固件升级");
                break;
            case R.id.aboutRl:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    public void loginOutSuccess(String successMsg) {
        ToastUtil.showShortToast(successMsg);
        // Stored preferences and cached files are cleared first, then every tracked activity is
        // closed, and only then is the login screen started with the tag "loginOut".
        SPUtils.clear(this);
        CacheUtil.clearAllCache(this);
        ActController.allActExit();
        ActController.toLogin(SettingActivity.this, LoginActivity.class, "loginOut");

    }

    @Override
    public void checkVersionSuccess(AppVersion data) {
        loadDialog.dismiss();
        // Each of these three checks shows the same no-update toast and returns. The first catches
        // a missing data object, the second a versionCode that is null, empty or the literal text
        // "null", and the third a versionNum not above the installed version code.
        if (data.getData() == null) {
            ToastUtil.showShortToast("暂无版本更新");
            return;
        }
        if (data.getData().getVersionCode() == null || data.getData().getVersionCode().equals("") || data.getData().getVersionCode().equals("null")) {
            ToastUtil.showShortToast("暂无版本更新");
            return;
        }
        // For example, with an installed version code of 5, a server versionNum of 5 gives the
        // no-update toast, while 6 goes on to the update prompt.
        if (data.getData().getVersionNum() <= AppUtils.getVersionCode(this)) {
            ToastUtil.showShortToast("暂无版本更新");
            return;
        }
        // versionCode is only the label shown after "V", while versionNum is the number compared
        // above.
        String title = "发现新版本 " + " V" + data.getData().getVersionCode();
        //版本内容
        String updataContent = data.getData().getVesionDesc();
        //新版本Url
        String apkUrl = "https://app.vendor.example/webFile/file/" + data.getData().getAppUrl();
        UpDataApp upDataApp = new UpDataApp();
        upDataApp.upData(apkUrl, title, updataContent);
    }

    @Override
    public void showToast(String string) {
        loadDialog.dismiss();
        ToastUtil.showShortToast(string);
    }
}
