package listener;

import android.view.View;

import model.UiConfig;
import model.UpdateConfig;

/** Stand-in for UpdateAppUtils (not served here): called with the dialog's view before it shows. */
public interface OnInitUiListener {
    void onInitUpdateUi(View view, UpdateConfig updateConfig, UiConfig uiConfig);
}
