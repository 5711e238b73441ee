/*
 * Shows one line built from the app_name string, " V" and the version name from AppUtils. Tapping
 * the back icon finishes the activity, which returns to whichever screen started it.
 */
package com.vellenia.SHMask.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.utils.AppUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.versionTv)).setText(getString(R.string.app_name) + " V" + AppUtils.getVersionName(this));
        findViewById(R.id.settingBackIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
