package model;

/** Stand-in for UpdateAppUtils (not served here): "CUSTOM" shows customLayoutId as the dialog. */
public class UiConfig {
    public final int customLayoutId;

    public UiConfig(String uiType, int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }
}
