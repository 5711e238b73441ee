/*
 * A static help screen whose only action is closing itself when the back image is tapped. Its
 * presenter adds no methods, and showToast drops every message.
 */
package com.vellenia.SHMask.help;

import android.view.View;
import android.widget.ImageView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.mvp.BaseActivity;

public class HelpActivity extends BaseActivity<HelpContract.View, HelpPresenter> implements HelpContract.View,View.OnClickListener {

    private ImageView settingBackIv;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        settingBackIv = (ImageView) findViewById(R.id.settingBackIv);
        settingBackIv.setOnClickListener(this);
    }

    @Override
    protected void init() {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.settingBackIv:
                finish();
                break;
        }
    }

    /**
     * Required by the view contract; the message is discarded.
     */
    @Override
    public void showToast(String msg) {

    }
}
