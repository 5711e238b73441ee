/*
 * Lets the user edit a personal signature. The current text arrives in the "Signature" intent
 * extra. On save the text is validated, wrapped in a JSON body and handed to
 * EditSignaturePresenter along with the stored "Cookie" value. The presenter answers through
 * showToast on failure, or through upDataSuccess, which shows the message and closes the screen.
 */
package com.vellenia.SHMask.editsignature;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSignatureActivity extends BaseActivity<EditSignatureContract.View,EditSignaturePresenter> implements EditSignatureContract.View,View.OnClickListener {

    private TextView saveInfo;
    private EditText signatureEt;
    private ImageView settingBackIv;

    @Override
    protected void initView() {

        saveInfo = (TextView) findViewById(R.id.saveInfo);
        saveInfo.setOnClickListener(this);

        signatureEt = (EditText) findViewById(R.id.signatureEt);

        // A missing extra yields null, which setText shows as an empty field.
        String signature = getIntent().getStringExtra("Signature");
        signatureEt.setText(signature);

        settingBackIv = (ImageView) findViewById(R.id.settingBackIv);
        settingBackIv.setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveInfo:
                String signatureStr = signatureEt.getText().toString();
                // Only a completely empty string is rejected here; text made only of spaces
                // passes.
                if (signatureStr.equals("")){
                    ToastUtil.showShortToast("个性签名为空");
                    return;
                }
                // length() counts UTF-16 chars, so 30 chars are accepted and 31 are rejected.
                if (signatureStr.length() > 30){
                    ToastUtil.showShortToast("请输入1-30个长度的字符");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body becomes {"autograph": <text>, "productId": 1}. If a put throws, the
                    // catch only prints the stack trace and the request is still sent.
                    jsonObject.put("autograph", signatureStr);
                    jsonObject.put("productId",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cookie is the session value FastLoginPresenter saved after sending a code or
                // logging in. An empty string is passed when none is stored.
                mPresenter.UpDataInfo(jsonObject.toString(), SPUtils.get("Cookie", ""));
                break;

            case R.id.settingBackIv:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void upDataSuccess(String msg) {
        ToastUtil.showShortToast(msg);
        finish();
    }

    @Override
    protected int getLayOutId() {
        return R.layout.activity_editsignature_layout;
    }
}
