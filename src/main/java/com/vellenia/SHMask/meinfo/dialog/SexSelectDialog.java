/*
 * Wraps a centered, full-width Dialog with two buttons for choosing between man and woman. The
 * constructor inflates the layout and wires both buttons to this object's onClick. The caller then
 * sets a listener and calls show. A tap restyles both buttons so only the tapped one looks
 * selected, then passes a fixed label to the listener; dismissing is left to the caller.
 */
package com.vellenia.SHMask.meinfo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.vellenia.SHMask.R;

public class SexSelectDialog implements View.OnClickListener {
    private Dialog mDialog;
    private Activity mAct;
    private SexSelectListener mListener;
    private Button sexManBtn;
    private Button sexWomanBtn;

    public SexSelectDialog(Activity act) {
        this.mAct = act;
        init(act);
    }

    /**
     * Must be set before the user taps a button, because onClick calls the listener without
     * checking for null.
     */
    public void setSexSelectListener(SexSelectListener l){
        this.mListener=l;
    }
    private void init(Activity act) {
        mDialog = new Dialog(act, R.style.dialog);
        View root = act.getLayoutInflater().inflate(R.layout.sex_layout, null);
        mDialog.setContentView(root);
        sexManBtn = root.findViewById(R.id.sexManBtn);
        sexWomanBtn = root.findViewById(R.id.sexWomanBtn);
        sexManBtn.setOnClickListener(this);
        sexWomanBtn.setOnClickListener(this);
        //获取对话框当前的参数值
        Window win = mDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width MATCH_PARENT with WRAP_CONTENT height makes the dialog span the screen width but
        // only as tall as its content. The changed attributes take effect only once they are
        // passed back through setAttributes.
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
        // Each case sets the style of both buttons, so the two can never both look selected.
        // Tapping the same button again repeats the styling and notifies the listener a second
        // time, and the dialog stays open after a choice.
        switch (v.getId()){
            case R.id.sexManBtn:
                sexManBtn.setBackground(mAct.getResources().getDrawable(R.drawable.sex_select_bg));
                sexWomanBtn.setBackground(mAct.getResources().getDrawable(R.drawable.sex_unselect_bg));
                sexManBtn.setTextColor(mAct.getResources().getColor(R.color.title_bar));
                sexWomanBtn.setTextColor(mAct.getResources().getColor(R.color.home_text_unsselect));
                // The listener gets this literal label rather than a string resource, so the value
                // is the same in every locale.
                mListener.sexSelect("男");
                break;
            case R.id.sexWomanBtn:
                sexWomanBtn.setBackground(mAct.getResources().getDrawable(R.drawable.sex_select_bg));
                sexManBtn.setBackground(mAct.getResources().getDrawable(R.drawable.sex_unselect_bg));
                sexWomanBtn.setTextColor(mAct.getResources().getColor(R.color.title_bar));
                sexManBtn.setTextColor(mAct.getResources().getColor(R.color.home_text_unsselect));
                mListener.sexSelect("女");
                break;
                default:
        }
    }
    public interface  SexSelectListener{
        void sexSelect(String sex);
    }
}
