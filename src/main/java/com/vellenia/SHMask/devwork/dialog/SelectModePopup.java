/*
 * Shows a small popup with two tappable labels and reports the user's pick to a SelectModeListener
 * as the string "skinMeasure" or "oilyMeasure". The popup does not dismiss itself after a choice,
 * so the listener or caller has to do that.
 */
package com.vellenia.SHMask.devwork.dialog;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellenia.SHMask.R;

public class SelectModePopup extends PopupWindow implements View.OnClickListener {

    private TextView skinMeasureTv;
    private TextView oilyTv;
    private SelectModeListener selectModeListener;

    public SelectModePopup(Context context) {
        super(context);
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        //设置点击外部可消失
        setOutsideTouchable(true);
        setFocusable(true);
        // A fully transparent background drawable is set so the PopupWindow can react to outside
        // touches and close, without drawing any visible backdrop.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        View v = LayoutInflater.from(context).inflate(R.layout.popup_selectmode, null,false);

        skinMeasureTv = v.findViewById(R.id.skinMeasureTv);
        skinMeasureTv.setOnClickListener(this);

        oilyTv = v.findViewById(R.id.oilyTv);
        oilyTv.setOnClickListener(this);

        setContentView(v);
    }

    public void setSelectModeListener(SelectModeListener selectModeListener) {
        this.selectModeListener = selectModeListener;
    }


    @Override
    public void onClick(View view) {
        // setSelectModeListener must have been called before either label is tapped, because the
        // listener is used here without a null check. Taps on any other view fall through with no
        // effect.
        switch (view.getId()){
            case R.id.skinMeasureTv:
                selectModeListener.selectMode("skinMeasure");
                break;
            case R.id.oilyTv:
                selectModeListener.selectMode("oilyMeasure");
                break;

        }

    }

    public interface SelectModeListener {

        void selectMode(String mode);

    }

}
