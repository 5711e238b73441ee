package model;

/** Stand-in for UpdateAppUtils (not served here): how the update is offered. */
public class UpdateConfig {
    public final boolean force;

    public UpdateConfig(boolean isDebug, boolean force, boolean checkWifi, boolean alwaysShow) {
        this.force = force;
    }
}
