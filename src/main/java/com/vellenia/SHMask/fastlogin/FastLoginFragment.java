/*
 * Login screen that signs the user in with an account plus verification code, or through WeChat.
 * Taps are checked here and a loading dialog is shown, then the presenter call is posted
 * MvpApp.DELAY_NUM ms later. FastLoginPresenter answers through showToast, registerSuccess and
 * registerFail, which all dismiss the dialog, and through showCountDown for the resend button.
 * Both login paths stay blocked until the agreement checkbox is ticked, and the two document names
 * in the notice text open AgreementActivity.
 */
package com.vellenia.SHMask.fastlogin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.agreement.AgreementActivity;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.main.MainActivity;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.utils.InputUtils;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.SHMask.view.MyClickSpan;
import com.vellenia.SHMask.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class FastLoginFragment extends BaseFragment<FastLoginContract.View, FastLoginPresenter>
    implements FastLoginContract.View, View.OnClickListener{

    private Button loginBtn;
    private EditText nameEt;
    private EditText codeEt;
    private TextView getCode;
    private ImageView weChatIv;
    /**
     * Its tag holds a Boolean where true means the agreements are not yet accepted. onClick
     * toggles the tag and reads it before every login attempt.
     */
    private ImageView selectedIv;
    //用户协议：
    private TextView userAgreement;
    private LoadDialog loadDialog;
    /**
     * Created and registered again on each WeChat login tap.
     */
    private IWXAPI api;

    @Override
    protected int getLayOutId() {
        return R.layout.fragment_fastlogin;
    }

    /**
     * Reads nameEt and userAgreement, so it needs initView to have assigned them first. It
     * prefills the account that FastLoginPresenter saved after the last successful login.
     */
    @Override
    protected void init(View view, Bundle savedInstanceState) {
        loadDialog = new LoadDialog(getActivity());
        loadDialog.isLoadTvShow(true);
        loadDialog.setText("加载中，请稍后");

        nameEt.setText(SPUtils.get("account",""));
        initSpanPolicy("注册表示同意《隐私政策》和《用户协议》",userAgreement);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        loginBtn = (Button)view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        nameEt = (EditText) view.findViewById(R.id.nameEt);
        codeEt = (EditText) view.findViewById(R.id.codeEt);
        getCode = (TextView) view.findViewById(R.id.getCode);
        getCode.setOnClickListener(this);
        weChatIv = (ImageView) view.findViewById(R.id.weChatIv);
        weChatIv.setOnClickListener(this);

        userAgreement = (TextView) view.findViewById(R.id.userAgreement);

        selectedIv = (ImageView) view.findViewById(R.id.selectedIv);
        //默认未选中
        selectedIv.setTag(true);
        selectedIv.setOnClickListener(this);

    }

    /**
     * The indices are char offsets into the notice text. Offsets 7 to 11 cover the four characters
     * of the privacy policy name, and 14 to 18 cover the user agreement name, each stopping before
     * its closing bracket. Any change to the text means recomputing them. The two spans open
     * AgreementActivity with position "1" and "2" respectively.
     */
    private void initSpanPolicy(String text, TextView tvSure) {
        SpannableString span0 = new SpannableString(text);
        span0.setSpan(new MyClickSpan(getActivity(), Color.parseColor("#3588A6"), false) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                startActivity(new Intent(getActivity(), AgreementActivity.class).putExtra("position","1"));
            }
        }, 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span0.setSpan(new MyClickSpan(getActivity(), Color.parseColor("#3588A6"), false) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                startActivity(new Intent(getActivity(), AgreementActivity.class).putExtra("position","2"));
            }
        }, 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // ClickableSpans only receive taps with LinkMovementMethod set. A transparent highlight
        // hides the tap highlight.
        tvSure.setMovementMethod(LinkMovementMethod.getInstance());
        tvSure.setHighlightColor(Color.TRANSPARENT);
        tvSure.setText(span0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loginBtn:
                // A true tag means the box is not ticked, so nothing is sent.
                if ((boolean) selectedIv.getTag()){
                    ToastUtil.showShortToast("请勾选下方隐私政策和用户协议");
                    return;
                }

                String code = codeEt.getText().toString();
                final String name = nameEt.getText().toString();
                // The account is checked before the code, so only the first empty field is
                // reported.
                if ("".equals(name)){
                    showToast("账号不能为空");
                    return;
                }
                if (code.equals("")){
                    showToast("验证码不能为空");
                    return;
                }

                // The dialog stays up until a presenter callback dismisses it. The request runs
                // DELAY_NUM ms later on the main thread with the name and code captured at tap
                // time, so edits made during the delay are not sent.
                loadDialog.show();

                //延迟操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.register(name,code);
                    }
                }, MvpApp.DELAY_NUM);

                break;

            case R.id.getCode:
                final String nameStr = nameEt.getText().toString();
                if ("".equals(nameStr)){
                    showToast("账号不能为空");
                    return;
                }

                //判断是否为邮箱或者是手机
                boolean isEmail = InputUtils.isEmail(nameStr);//邮箱
                // The account must pass either the email check or the mobile check before a code
                // is requested.
                boolean isMobile = InputUtils.isMobile(nameStr);//手机

                if (!isEmail && !isMobile){
                    showToast("请输入正确的手机号码或者邮箱地址");
                    return;
                }

                // Focus moves to the code field right away, before the request is even sent.
                codeEt.requestFocus();

                loadDialog.show();

                //延迟操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.getCode("https://app.example/api/app/sendCode_1",nameStr);
                    }
                }, MvpApp.DELAY_NUM);

                break;

            case R.id.selectedIv:
                // Each tap flips the tag and swaps both the checkbox image and the login button
                // background, so the button looks grey only while unchecked. The button stays
                // clickable, and the tag check above is what actually blocks login.
                if ((boolean) selectedIv.getTag()){
                    selectedIv.setTag(false);
                    selectedIv.setBackgroundResource(R.mipmap.selected_on);
                    loginBtn.setBackgroundResource(R.drawable.login_btn_bg);
                }else {
                    selectedIv.setTag(true);
                    selectedIv.setBackgroundResource(R.mipmap.selected_off);
                    loginBtn.setBackgroundResource(R.drawable.gray_bg);
                }
                break;

            case R.id.weChatIv:
                // WeChat login follows the same agreement rule as code login.
                if ((boolean) selectedIv.getTag()){
                    ToastUtil.showShortToast("请勾选下方隐私政策和用户协议");
                    return;
                }
                wxLogin();
                break;

            default:
                break;
        }
    }

    @Override
    public void showToast(String msg) {
        loadDialog.dismiss();
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void registerSuccess() {
        loadDialog.dismiss();
        //跳转至主页
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void registerFail(String msg) {
        loadDialog.dismiss();
        ToastUtil.showShortToast(msg);
    }

    /**
     * Called on every countdown tick with the seconds left and the button disabled, and once at
     * the end with the original label and the button enabled.
     */
    @Override
    public void showCountDown(String time,boolean isEnable) {
        if (isEnable){
            getCode.setEnabled(true);
        }else {
            getCode.setEnabled(false);
        }
        getCode.setText(time);
    }

    public void  wxLogin(){
        api = WXAPIFactory.createWXAPI(getActivity(), WXEntryActivity.WX_APP_ID,true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        // When WeChat is not installed nothing is sent and only a toast appears.
        if (api != null && api.isWXAppInstalled()){
            SendAuth.Req req = new SendAuth.Req();
            // The request asks for the snsapi_userinfo scope and carries a fixed state string.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        }else {
            ToastUtil.showShortToast("用户未安装微信");
        }
    }
}
