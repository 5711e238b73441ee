/*
 * Builds a two-button confirmation dialog from a layout and sends its clicks to a caller-supplied
 * SetListen. getInstance keeps one ConfirmDialog in a static field and rebuilds it only when asked
 * with a different Context, so the cached instance holds that context, its dialog and its listener
 * until it is replaced. Callers set a listener with setSetListen, then call show and dismiss.
 * Pressing a button only notifies the listener and never closes the dialog by itself.
 */
package com.vellenia.SHMask.register.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.vellenia.SHMask.R;

public class ConfirmDialog implements View.OnClickListener{

    private Dialog dialog;
    private Context context;
    private static ConfirmDialog confirmDialog;

    private ConfirmDialog(Context context) {
        this.context = context;
        this.init(context);
    }

    /** One dialog per screen: a screen other than the last one's gets a dialog of its own. */
    public static ConfirmDialog getInstance(Context context){
        // Contexts are compared by reference. The same Activity object gets the cached dialog
        // back, with its old listener still attached, while any other context builds a fresh one.
        if(confirmDialog==null||confirmDialog.context!=context){
            confirmDialog=new ConfirmDialog(context);
        }
        return confirmDialog;
    }

    private void init(Context context){
        dialog=new Dialog(context,R.style.dialog);
        View view=LayoutInflater.from(context).inflate(R.layout.confirm_layout,null);
        initView(view);
        dialog.setContentView(view);
    }

    private void initView(View view){
        confirmSure=view.findViewById(R.id.confirmSure);
        confirmSure.setOnClickListener(this);
        confirmCancel=view.findViewById(R.id.confirmCancel);
        confirmCancel.setOnClickListener(this);
    }

    //显示
    public void show(){
        if (dialog!=null){
            dialog.show();
        }
    }

    //关闭
    public void dismiss(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    private Button confirmSure;
    private Button confirmCancel;
    private SetListen setListen;

    public void setSetListen(SetListen setListen){
        this.setListen=setListen;
    }

    public interface SetListen{
        void sure(View v);
        void cancel(View v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirmSure:
                // The stored button is passed rather than v. They are the same object, because
                // only these two buttons register this class as their click listener.
                setListen.sure(confirmSure);
                break;
            case R.id.confirmCancel:
                setListen.cancel(confirmCancel);
                break;
        }
    }


}
