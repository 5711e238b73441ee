/*
 * Shows one of two web pages inside a WebView, with a matching title, and closes when the back
 * icon is tapped. The base activity supplies the layout through getLayOutId and calls initView and
 * init. initView must run first, because initWebView writes the title into centerName.
 */
package com.vellenia.SHMask.agreement;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.mvp.BaseActivity;

public class AgreementActivity extends BaseActivity<AgreementContract.View, AgreementPresenter>
        implements AgreementContract.View, View.OnClickListener {

    private ImageView settingBackIv;
    private TextView centerName;

    @Override
    protected void init() {
        initWebView();
    }

    @Override
    protected void initView() {
        centerName = findViewById(R.id.centerName);
        settingBackIv = findViewById(R.id.settingBackIv);
        settingBackIv.setOnClickListener(this);
    }

    private void initWebView() {
        WebView mwebView = findViewById(R.id.webView);
        // The intent must carry a position extra: "1" loads the first page and sets its title, and
        // any other value loads the second page.
        if (getIntent().getStringExtra("position").equals("1")) {
            mwebView.loadUrl("https://app.vendor.example/webHtml/html/1557499107907.html");
            centerName.setText("隐私政策");

        } else {
            mwebView.loadUrl("https://app.vendor.example/webHtml/html/1561121590486.html");
            centerName .setText("用户协议");
        }

        mwebView.requestFocusFromTouch();
        // Wide viewport with overview mode fits the page to the screen width, and zoom support
        // with built-in controls lets the user enlarge it.
        WebSettings webSettings = mwebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);//关键点
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);//支持js
        //页面支持缩放为了调解屏幕更好
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settingBackIv) {
            finish();
        }
    }

    @Override
    protected int getLayOutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void showToast(String msg) {
    }
}
