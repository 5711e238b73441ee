package model;

/** Stand-in for UpdateAppUtils (not served here): how the update is offered. */
public class UpdateConfig {
    public final boolean isDebug, force, checkWifi, alwaysShow;

    public UpdateConfig(boolean isDebug, boolean force, boolean checkWifi, boolean alwaysShow) {
        this.isDebug = isDebug;
        this.force = force;
        this.checkWifi = checkWifi;
        this.alwaysShow = alwaysShow;
    }
}
