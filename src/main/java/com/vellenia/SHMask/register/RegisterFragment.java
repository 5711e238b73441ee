/*
 * Collects the sign-up form (account as phone or email, verification code, skin type, birthday,
 * sex and agreement consent), validates it and hands it to RegisterPresenter after a short delay.
 * Selection state lives in view tags rather than fields. The sex buttons hold booleans, the
 * consent icon holds a "not yet accepted" boolean, and the birthday view holds the formatted date
 * string sent to the server. A LoadDialog is shown before each request. A successful registration
 * opens the main screen and finishes the host activity.
 */
package com.vellenia.SHMask.register;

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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.agreement.AgreementActivity;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.main.MainActivity;
import com.vellenia.SHMask.meinfo.dialog.SkinSelectDialog;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.utils.InputUtils;
import com.vellenia.SHMask.utils.TimeUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.SHMask.view.MyClickSpan;

import java.util.Date;

public class RegisterFragment extends BaseFragment<RegisterContract.View, RegisterPresenter> implements RegisterContract.View, View.OnClickListener {
    private Button sexManBtn, sexWomanBtn;
    private EditText nameEt, codeEt;
    private TextView getCode, chooseSkinTv, birthTv, userAgreement;
    private Button registerBtn;
    private ImageView selectedIv;
    /**
     * Created in init, so it is null before init runs; it is shared by the code request and the
     * registration request.
     */
    private LoadDialog loadDialog;

    @Override
    protected int getLayOutId() {
        return R.layout.fragment_register;
    }

    /**
     * Relies on initView having run first: userAgreement must already be assigned, or
     * initSpanPolicy receives null.
     */
    @Override
    protected void init(View view, Bundle savedInstanceState) {
        loadDialog = new LoadDialog(getActivity());
        loadDialog.isLoadTvShow(true);
        loadDialog.setText("加载中，请稍后");
        initSpanPolicy("注册表示同意《隐私政策》和《用户协议》", userAgreement);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sexManBtn = (Button) view.findViewById(R.id.sexManBtn);
        sexManBtn.setOnClickListener(this);
        // Tags record which sex is selected. The initial false/true pair makes the second button
        // the default, so registering without touching either button sends sex "0".
        sexManBtn.setTag(false);

        sexWomanBtn = (Button) view.findViewById(R.id.sexWomanBtn);
        sexWomanBtn.setOnClickListener(this);
        sexWomanBtn.setTag(true);

        getCode = (TextView) view.findViewById(R.id.getCode);
        getCode.setOnClickListener(this);

        nameEt = (EditText) view.findViewById(R.id.nameEt);
        codeEt = (EditText) view.findViewById(R.id.codeEt);

        registerBtn = (Button) view.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);

        chooseSkinTv = (TextView) view.findViewById(R.id.chooseSkinTv);
        chooseSkinTv.setOnClickListener(this);

        birthTv = (TextView) view.findViewById(R.id.birthTv);
        birthTv.setOnClickListener(this);

        userAgreement = (TextView) view.findViewById(R.id.userAgreement);

        // tag true means the agreement is not yet accepted
        selectedIv = (ImageView) view.findViewById(R.id.selectedIv);
        selectedIv.setTag(true);
        selectedIv.setOnClickListener(this);
    }

    /**
     * Makes two parts of the consent text clickable, each opening AgreementActivity with a
     * different position extra, "1" or "2". The span offsets are fixed character indexes into the
     * text passed from init. The ranges 7 to 11 and 14 to 18, end exclusive, cover the four
     * characters inside each pair of 《》 brackets, so any change to that text needs new offsets.
     */
    private void initSpanPolicy(String string, TextView textView) {
        SpannableString ss = new SpannableString(string);
        //点击事件对应的文字
        MyClickSpan mySpan = new MyClickSpan(getActivity(), Color.parseColor("#3588A6"), false) {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                //点击事件
                startActivity(new Intent(getActivity(), AgreementActivity.class).putExtra("position", "1"));
            }
        };
        MyClickSpan spanYHXY = new MyClickSpan(getActivity(), Color.parseColor("#3588A6"), false) {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                //点击事件
                startActivity(new Intent(getActivity(), AgreementActivity.class).putExtra("position", "2"));
            }
        };
        ss.setSpan(mySpan, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(spanYHXY, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the spans are drawn but do not receive taps; the transparent
        // highlight stops a tapped span from flashing a background colour.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sexManBtn:
                // Selecting one sex swaps both backgrounds and both tags, so exactly one tag is
                // true at a time.
                sexManBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.sex_select_bg));
                sexWomanBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.sex_unselect_bg));
                sexManBtn.setTag(true);
                sexWomanBtn.setTag(false);
                break;
            case R.id.sexWomanBtn:
                sexManBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.sex_unselect_bg));
                sexWomanBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.sex_select_bg));
                sexManBtn.setTag(false);
                sexWomanBtn.setTag(true);
                break;
            case R.id.getCode://获取验证码
                final String str_account = nameEt.getText().toString();
                // Only an exactly empty field is rejected here; the format check below handles
                // everything else.
                if (("").equals((str_account))) {
                    showToast("账号不能为空");
                    return;
                }

                //判断是不是邮箱
                boolean isEmail = InputUtils.isEmail(str_account);
                //判断是不是手机号
                boolean isPhoneNumber = str_account.length() == 11 ? true : false;
                // An input is accepted when InputUtils reports an email or when its length is
                // exactly 11 characters.
                if (!isEmail && !isPhoneNumber) {
                    showToast("请输入正确的手机号码或者邮箱地址");
                    return;
                }

                // Focus moves to the code field so the user can type the code when it arrives.
                codeEt.requestFocus();

                loadDialog.show();
                // The request starts after MvpApp.DELAY_NUM milliseconds so the loading dialog is
                // visible first. The account is captured as a final local, so later edits to the
                // field do not change what is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.getCode("https://api.example/api/app/sendCode_1", str_account);
                    }
                }, MvpApp.DELAY_NUM);
                break;
            case R.id.registerBtn://点击注册
                // The consent tag must be false (accepted) before any field is checked.
                if ((boolean) (selectedIv.getTag())) {
                    ToastUtil.showShortToast("请勾选下方隐私政策和用户协议");
                    return;
                }
                final String code = codeEt.getText().toString();
                final String name = nameEt.getText().toString();
                // Skin is read from the displayed text, so the placeholder label must be rejected
                // below. birthday comes from the tag, which stays null until a date is picked.
                final String skin = chooseSkinTv.getText().toString();
                final String birthday = (String) birthTv.getTag();
                final String sex;
                if ((boolean) sexManBtn.getTag()) {
                    sex = "1";
                } else {
                    sex = "0";
                }

                if (("").equals(name)) {
                    showToast("账号不能为空");
                    return;
                }
                if (code.equals("")) {
                    showToast("验证码不能为空");
                    return;
                }
                // Rejects the unchosen state: either empty text or the placeholder label.
                if (skin.equals("") || skin.equals("选择皮肤")) {
                    showToast("请选择肤质");
                    return;
                }
                // The null test must come first; otherwise equals would be called on a null tag
                // when no date has been picked.
                if (birthday == null || birthday.equals("") || birthday.equals("选择生日")) {
                    showToast("生日不能为空");
                    return;
                }
                if (sex.equals("")) {
                    showToast("性别不能为空");
                    return;
                }
                loadDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.register(name, code, birthday, skin, sex);
                    }
                }, MvpApp.DELAY_NUM);
                break;
            case R.id.chooseSkinTv:
                // A new dialog is built on each tap. Its listener writes the chosen skin name into
                // chooseSkinTv, which is the value register later sends.
                SkinSelectDialog skinSelectDialog = new SkinSelectDialog(getActivity());
                skinSelectDialog.setSkinSelectListener(new SkinSelectDialog.SkinSelectListener() {
                    @Override
                    public void skinSelect(String skin) {
                        chooseSkinTv.setText(skin);
                        skinSelectDialog.dismiss();
                    }
                });
                skinSelectDialog.show();


                break;
            case R.id.birthTv:
                TimePickerView timePickerView = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Text and tag get two different formats of the same timestamp: the text
                        // is for display, and the tag is the value sent to the server.
                        birthTv.setText(TimeUtils.timeStampToTime(date.getTime() + ""));
                        birthTv.setTag(TimeUtils.timeStampToTime6(date.getTime() + ""));
                    }
                }).setBgColor(getResources().getColor(R.color.title_bar))
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setTextColorCenter(Color.WHITE)
                        .setTitleBgColor(getResources().getColor(R.color.title_bar)).build();
                timePickerView.show();
                break;

            case R.id.selectedIv:
                // Toggles consent, where a tag of false means accepted. The register button
                // background switches to match, so it looks active only while consent is given.
                if ((boolean) selectedIv.getTag()) {
                    selectedIv.setTag(false);
                    selectedIv.setBackgroundResource(R.mipmap.selected_on);
                    registerBtn.setBackgroundResource(R.drawable.login_btn_bg);
                } else {
                    selectedIv.setTag(true);
                    selectedIv.setBackgroundResource(R.mipmap.selected_off);
                    registerBtn.setBackgroundResource(R.drawable.gray_bg);
                }
                break;
        }
    }

    /**
     * Every presenter message ends the loading state, because the dialog is dismissed before the
     * toast, even for success notices such as the code-sent message.
     */
    @Override
    public void showToast(String msg) {
        loadDialog.dismiss();
        ToastUtil.showShortToast(msg);
    }

    /**
     * Finishes the host activity after starting the main screen, so back navigation does not
     * return to the sign-up form.
     */
    @Override
    public void registerSuccess() {
        //注册成功
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    /**
     * The presenter's timer calls this each second with isTextView false and a label such as
     * "42s". When the minute ends it calls once more with true and the original label.
     */
    @Override
    public void showCountDown(String time, boolean isTextView) {
        if (isTextView) {
            getCode.setEnabled(true);
        } else {
            getCode.setEnabled(false);
        }

        getCode.setText(time);
    }

    /**
     * Lets the presenter open or close the same dialog the fragment uses for its own loading
     * state.
     */
    @Override
    public void dialogIsShow(boolean is) {
        if (is) {
            loadDialog.show();
        } else {
            loadDialog.dismiss();
        }
    }
}
