/*
 * Builds and shows a centred logout confirmation dialog inside its constructor, so creating a
 * LoginOut is what displays it. The confirm button calls the listener set through
 * setOnClickListener and then closes the dialog, while cancel only closes it. The listener has to
 * be set before confirm is pressed, and SettingActivity sets it right after construction.
 */
package com.vellenia.SHMask.setting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellenia.SHMask.R;

public class LoginOut implements View.OnClickListener {
    private Dialog mDialog;
    private Button cancelBtn;
    private Button sureBtn;
    private OnClickListener onClickListener;
    public LoginOut(Activity activity){
        init(activity);
    }

    private void init(Activity activity){
        mDialog = new Dialog(activity, R.style.dialog);
        LayoutInflater inflater= activity.getLayoutInflater();
        View m = inflater.inflate(R.layout.login_out_layout, null);
        mDialog.setContentView(m);
        sureBtn=m.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(this);
        cancelBtn=m.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        // Only gravity and height are changed on the window. The other layout attributes are kept
        // as the dialog style set them.
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        // The dialog is shown last, after the content view and both button listeners are in place.
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sureBtn:
                // The listener runs before dismiss, so its work starts while the dialog is still
                // on screen.
                onClickListener.sure();
                dismiss();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
        }
    }

    private void dismiss(){
        if (mDialog!=null){
            mDialog.dismiss();
        }
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }

    public interface OnClickListener{
        void sure();
    }
}
