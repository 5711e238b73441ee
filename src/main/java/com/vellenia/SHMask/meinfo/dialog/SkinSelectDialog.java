/*
 * Shows a bottom-anchored, full-width Dialog with five text options for skin type and reports the
 * tapped one to a listener. The constructor inflates the layout and makes this object the click
 * handler for all five views; callers set the listener and then call show. Each click forwards the
 * option's displayed text, so the value sent depends on the layout's text, and the dialog is not
 * dismissed here.
 */
package com.vellenia.SHMask.meinfo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellenia.SHMask.R;

public class SkinSelectDialog implements View.OnClickListener {
    private Dialog mDialog;
    private Activity mAct;
    private SkinSelectListener mListener;
    private TextView drySkin;
    private TextView neutralSkin;
    private TextView oily;
    private TextView mixedSkin;
    private TextView unKnow;

    public SkinSelectDialog(Activity act) {
        this.mAct = act;
        init(act);
    }

    /**
     * Needs to be called before any option is tapped, since onClick uses the listener unchecked.
     */
    public void setSkinSelectListener(SkinSelectListener l){
        this.mListener=l;
    }
    private void init(Activity act) {
        // Uses a different style from the sex dialog, and the gravity set below pins this window
        // to the bottom edge of the screen.
        mDialog = new Dialog(act, R.style.ActionSheetDialogStyle);
        View root = act.getLayoutInflater().inflate(R.layout.skin_layout, null);
        mDialog.setContentView(root);
        drySkin = root.findViewById(R.id.drySkin);
        neutralSkin = root.findViewById(R.id.neutralSkin);
        oily = root.findViewById(R.id.oily);
        // The mixed order of lookups and listener calls does not matter; all five views get this
        // handler before the dialog can be shown.
        oily.setOnClickListener(this);
        mixedSkin = root.findViewById(R.id.mixedSkin);
        mixedSkin.setOnClickListener(this);
        unKnow = root.findViewById(R.id.unKnow);
        unKnow.setOnClickListener(this);
        drySkin.setOnClickListener(this);
        neutralSkin.setOnClickListener(this);
        //获取对话框当前的参数值
        Window win = mDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);

    }
    public void show(){
        if(mDialog!=null){
            mDialog.show();
        }
    }
    public void dismiss(){
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case reads the tapped view's text at click time, so changing a label in the layout
        // changes what the listener receives.
        switch (v.getId()){
            case R.id.drySkin:
                mListener.skinSelect(drySkin.getText().toString());
                break;
            case R.id.mixedSkin:
                mListener.skinSelect(mixedSkin.getText().toString());
                break;
            case R.id.neutralSkin:
                mListener.skinSelect(neutralSkin.getText().toString());
                break;
            case R.id.oily:
                mListener.skinSelect(oily.getText().toString());
                break;
            case R.id.unKnow:
                mListener.skinSelect(unKnow.getText().toString());
                break;
            // Clicks from any other view fall through here without notifying anyone.
            default:
        }
    }
    public interface  SkinSelectListener{
        void skinSelect(String skin);
    }
}
