/*
 * Builds bottom-anchored action sheets and, as an instance, runs the photo-source sheet. show
 * keeps the created Dialog so that onClick can pass it to the listener; onClick never dismisses
 * it, so the listener decides. The static bottomDialog is also used by WeChatSelect.
 */
package com.vellenia.SHMask.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.vellenia.SHMask.R;

/**
 * Bottom sheet with 拍照 / 相册 / 取消 for the head photo; each tap goes to the listener with the
 * dialog.
 */
public class BottomDialog implements View.OnClickListener {
    private Dialog mDialog;
    private SetOnClickListen listen;

    /**
     * Must be set before the sheet is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setListen(SetOnClickListen listen) {
        this.listen = listen;
    }

    public void show(Activity activity) {
        mDialog = bottomDialog(activity, R.layout.dialog_bottom, this, R.id.takePhoto, R.id.choosePhoto, R.id.cancel);
    }

    /**
     * Does nothing if show was never called.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** Shows layout at the bottom of the screen, with listener on the views named by ids. */
    public static Dialog bottomDialog(Activity activity, int layout, View.OnClickListener listener, int... ids) {
        Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        // Inflated without a parent, so the root's own layout params are dropped; setLayout below
        // gives the window full width and content height instead.
        View root = activity.getLayoutInflater().inflate(layout, null);
        for (int id : ids) {
            // Every id must exist in layout, or findViewById returns null here.
            root.findViewById(id).setOnClickListener(listener);
        }
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhoto:
                listen.takePhoto(mDialog);
                break;
            case R.id.choosePhoto:
                listen.choosePhoto(mDialog);
                break;
            case R.id.cancel:
                listen.cancel(mDialog);
                break;
        }
    }

    public interface SetOnClickListen {
        void takePhoto(Dialog dialog);

        void choosePhoto(Dialog dialog);

        void cancel(Dialog dialog);
    }
}
