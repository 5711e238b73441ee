/*
 * The login entry screen. On start it shows a loading dialog and, unless it was opened after a
 * logout, asks the presenter to check the saved "Cookie" session. A valid session goes straight to
 * MainActivity. Otherwise, with no cookie, after a logout, or through showFragment when the check
 * fails, it builds a two-page ViewPager for registration and quick login and links it to a
 * TabLayout. The tabs have custom labels that turn larger and black when selected. setData must
 * run before initTabView, since the tabs only exist after setupWithViewPager.
 */
package com.vellenia.SHMask.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.adapter.CarTypeViewAdapter;
import com.vellenia.SHMask.fastlogin.FastLoginFragment;
import com.vellenia.SHMask.main.MainActivity;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.register.RegisterFragment;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;

import java.util.ArrayList;

import update.UpdateAppUtils;

public class LoginActivity extends BaseActivity<LoginContract.View, LoginPresenter> implements LoginContract.View, View.OnClickListener {

    /**
     * Tab titles; entry i labels the fragment at the same index in carTypeFragmentList.
     */
    private ArrayList<String> carStringList = new ArrayList<>();
    private ArrayList<Fragment> carTypeFragmentList = new ArrayList<>();
    private CarTypeViewAdapter carTypeViewAdapter;
    private TabLayout tab;
    private ViewPager viewPager;
    private LoadDialog loadDialog;
    /**
     * Reused scratch wrapper; each use makes a new ViewHolder around one tab's view, so it keeps
     * no state between tabs.
     */
    private ViewHolder holder;


    @Override
    protected int getLayOutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        loadDialog = new LoadDialog(this);
        loadDialog.isLoadTvShow(true);
        loadDialog.setText("正在登录");
        // Every branch below either closes the dialog at once or leaves it to checkSessionSuccess
        // or showFragment.
        loadDialog.show();
        UpdateAppUtils.getInstance().deleteInstalledApk();
        setAndroidNativeLightStatusBar(this, true);
        // A "loginOut" extra means the user has just logged out, so the saved cookie is ignored
        // and the login tabs appear at once.
        if (getIntent().getStringExtra("loginOut") == null) {//判断是否注销退出过来的
            if (!SPUtils.get("Cookie", "").equals("")) {
                // The dialog stays up until the presenter answers.
                mPresenter.checkSession();
            } else {
                loadDialog.dismiss();
                setData();
                initTabView();
            }
        } else {
            loadDialog.dismiss();
            setData();
            initTabView();
        }
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = (TabLayout) findViewById(R.id.tab);

    }

    /**
     * 设置状态栏字体及图标颜色
     *
     * @param activity
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            // The light-status-bar flag asks for dark icons; both branches add LAYOUT_FULLSCREEN
            // so content draws under the status bar. It is only ever called here with true.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Appends to the lists without clearing them, so each path calls it only once per activity.
     */
    private void setData() {
        //只要vp需要多少个视图,就创建多少个fragment   2
        carStringList.add("新用户注册");
        carStringList.add("快捷登录");


        FastLoginFragment fastLoginFragment = new FastLoginFragment();
        RegisterFragment registerFragment = new RegisterFragment();
        // Insertion order must match carStringList: registration first, quick login second.
        carTypeFragmentList.add(registerFragment);
        carTypeFragmentList.add(fastLoginFragment);
        //创建适配器
        carTypeViewAdapter = new CarTypeViewAdapter(getSupportFragmentManager(), carStringList, carTypeFragmentList);
        //设置适配器
        viewPager.setAdapter(carTypeViewAdapter);
        //让tablayout和我们的viewpager关联
        tab.setupWithViewPager(viewPager);
    }

    private void initTabView() {
        holder = null;
        //获取每个tab布局
        for (int i = 0; i < carStringList.size(); i++) {
            TabLayout.Tab tabAt = tab.getTabAt(i);
            tabAt.setCustomView(R.layout.widget_choose_icon_tab);
            holder = new ViewHolder(tabAt.getCustomView());
            holder.mTabItemTime.setText(String.valueOf(carStringList.get(i)));
            // Tab 0 starts styled as selected, 18sp and black, to match the pager's default first
            // page; the others start at 12sp in the unselected colour.
            if (i == 0) {
                holder.mTabItemTime.setTextColor(Color.BLACK);
                holder.mTabItemTime.setSelected(true);
                holder.mTabItemTime.setTextSize(18);
            } else {
                holder.mTabItemTime.setSelected(false);
                holder.mTabItemTime.setTextColor(getResources().getColor(R.color.home_text_unsselect));
                holder.mTabItemTime.setTextSize(12);
            }

        }
        // Each callback restyles only the tab it receives, so after a switch exactly one label is
        // large and black; reselecting changes nothing.
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                holder = new ViewHolder(tab.getCustomView());
                holder.mTabItemTime.setSelected(true);
                holder.mTabItemTime.setTextColor(Color.BLACK);
                holder.mTabItemTime.setTextSize(18);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                holder = new ViewHolder(tab.getCustomView());
                holder.mTabItemTime.setSelected(false);
                holder.mTabItemTime.setTextColor(getResources().getColor(R.color.home_text_unsselect));
                holder.mTabItemTime.setTextSize(12);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }

    @Override
    public void checkSessionSuccess() {
        // finish() removes the login screen, so Back from MainActivity doesn't return here.
        loadDialog.dismiss();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void showFragment() {
        loadDialog.dismiss();
        setData();
        initTabView();
    }

    /**
     * Wraps a tab's custom view from widget_choose_icon_tab so its label TextView can be restyled.
     */
    class ViewHolder {

        TextView mTabItemTime;

        ViewHolder(View view) {
            mTabItemTime = (TextView) view.findViewById(R.id.choose_icon_tab_tv);
        }
    }
}
