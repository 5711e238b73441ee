/*
 * Hosts either the skin measure or the oily measure fragment in one frame and lets the user switch
 * between them through a dropdown popup. init picks the starting fragment from the boolean
 * "position" extra, and switchFragment adds a fragment the first time it is needed, then hides and
 * shows fragments on later switches, tracking the visible one in currentFragment. The global flag
 * MvpApp.isMeasureOily gates both switching to oily measuring and leaving the screen. While the
 * flag is false, the oily mode is refused with a toast, and back opens a confirm dialog instead of
 * finishing.
 */
package com.vellenia.SHMask.devwork;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.devwork.dialog.SelectModePopup;
import com.vellenia.SHMask.help.HelpActivity;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.oilymeasure.OilyMeasureFragment;
import com.vellenia.SHMask.skinmeasure.SkinMeasureFragment;
import com.vellenia.SHMask.utils.DensityUtils;
import com.vellenia.SHMask.utils.TimeUtils;
import com.vellenia.SHMask.utils.ToastUtil;

public class DevWorkActivity extends BaseActivity<DevWorkContract.View, DevWorkPresenter> implements DevWorkContract.View, View.OnClickListener {

    private LinearLayout backIv;
    private TextView helpTv;
    /**
     * Each fragment is created once per activity and reused on every switch, so switching back
     * hides and shows the same instance.
     */
    public OilyMeasureFragment oilyMeasureFragment = OilyMeasureFragment.newInstance();
    private SkinMeasureFragment skinMeasureFragment = SkinMeasureFragment.newInstance();
    /**
     * Starts as a placeholder fragment that is never added. The first switchFragment call replaces
     * it.
     */
    private Fragment currentFragment = new Fragment();
    private LinearLayout selectMode;
    private TextView modeTv;
    private String macNameStr;
    private TextView timeTv;
    private TextView macName;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_dev_work;
    }

    @Override
    protected void init() {
        // init writes to macName, so it relies on initView having already looked that view up.
        if (getIntent() != null) {
            // Defaults to true, so the skin measure fragment is shown when the extra is absent.
            boolean isSkinMeasure = getIntent().getBooleanExtra("position", true);
            macNameStr = getIntent().getStringExtra("macName");
            macName.setText(macNameStr);
            if (isSkinMeasure){
                switchFragment(skinMeasureFragment).commit();
            }else {
                switchFragment(oilyMeasureFragment).commit();
            }
        }
    }

    @Override
    protected void initView() {
        backIv = (LinearLayout) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        helpTv = (TextView) findViewById(R.id.helpTv);
        helpTv.setOnClickListener(this);
        selectMode = (LinearLayout) findViewById(R.id.selectMode);
        selectMode.setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.timeTv);
        // Set once when the views are created. Nothing in this class updates it afterwards.
        timeTv.setText(TimeUtils.timeStampToTime(System.currentTimeMillis() + ""));
        modeTv = (TextView) findViewById(R.id.modeTv);
        macName = (TextView) findViewById(R.id.macName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.helpTv:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.selectMode:
                final SelectModePopup modePopup = new SelectModePopup(this);
                // Anchored below selectMode, shifted 15dp to the right and with no vertical
                // offset.
                modePopup.showAsDropDown(selectMode, DensityUtils.dp2px(this, 15), 0);
                modePopup.setSelectModeListener(new SelectModePopup.SelectModeListener() {
                    @Override
                    public void selectMode(String mode) {
                        // Only "skinMeasure" and "oilyMeasure" change the fragment. Any other mode
                        // just dismisses the popup.
                        if (mode.equals("skinMeasure")) {
                            switchFragment(skinMeasureFragment).commit();
                            modeTv.setText("按摩护肤");
                        } else if (mode.equals("oilyMeasure")) {
                            if (MvpApp.isMeasureOily){
                                switchFragment(oilyMeasureFragment).commit();
                                modeTv.setText("测量水油");
                            }else {
                                ToastUtil.showShortToast("先暂停护肤 再点击测量水油");
                            }

                        }
                        modePopup.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Returns the transaction uncommitted, so callers must call commit. Trace: the first switch to
     * skin hides the placeholder and adds skin with its class name as tag. A switch to oily then
     * hides skin and adds oily. Switching back to skin finds it added, so it hides oily and shows
     * skin.
     */
    public FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.frameLayout, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction
                    .hide(currentFragment)
                    .show(targetFragment);
        }
        // Updated while the transaction is still being built, before the caller commits it.
        currentFragment = targetFragment;
        return transaction;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly only when MvpApp.isMeasureOily is true. Otherwise the user must
        // confirm in the dialog before leaving.
        if (!MvpApp.isMeasureOily){
            initDialog();
        }else {
            finish();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public Context getCtx() {
        return this;
    }

    /**
     * 弹窗
     */
    private void initDialog() {
        // Confirm calls finish and cancel only dismisses. Neither button changes
        // MvpApp.isMeasureOily.
        final Dialog customDialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.finish_layout, null);
        TextView sureTv = (TextView) view.findViewById(R.id.sureTv);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView cancelTv = (TextView) view.findViewById(R.id.cancelTV);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.setContentView(view);
        Display d = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = d.getWidth();
        int high = d.getHeight();
        Window window = customDialog.getWindow();
        WindowManager.LayoutParams attributes = window
                .getAttributes();
        window.setGravity(Gravity.CENTER);
        // Sized from the display. For example, a 1080x1920 display gives a dialog of 864x576,
        // because 1080*0.8 is 864 and 1920*0.3 is 576.
        attributes.width = (int) (width * 0.8);
        attributes.height = (int) (high * 0.3);
        window.setAttributes(attributes);

        customDialog.show();
    }
}
