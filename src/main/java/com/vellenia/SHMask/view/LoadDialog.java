/*
 * Modal loading dialog built from the dialog_load layout, whose caption can be hidden or changed;
 * touching outside doesn't close it.
 */
package com.vellenia.SHMask.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.R;

/**
 * A loading spinner with an optional text under it.
 */
public class LoadDialog extends Dialog {
    private final TextView loadTv;

    public LoadDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_load);
        setCanceledOnTouchOutside(false);
        // The view is looked up after setContentView, because before that the dialog has no
        // content to search.
        loadTv = findViewById(R.id.loadTv);
    }

    public void isLoadTvShow(boolean show) {
        loadTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        loadTv.setText(text);
    }
}
