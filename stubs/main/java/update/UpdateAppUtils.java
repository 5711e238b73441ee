package update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.SHMask.app.ActController;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listener.OnInitUiListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for UpdateAppUtils (not served here). update() shows the caller's layout as a dialog
 * on the screen on top, which it keeps by itself as the library finds its own context; its button
 * btn_update_sure downloads the apk through the app's OkhttpUtil into the app's download folder,
 * btn_update_cancel closes it.
 */
public class UpdateAppUtils implements Application.ActivityLifecycleCallbacks {
    private static UpdateAppUtils instance;
    /** The screens alive, the one on top last. */
    private final List<Activity> activities = new ArrayList<>();
    private String apkUrl, updateContent;
    private UpdateConfig updateConfig;
    private UiConfig uiConfig;
    private OnInitUiListener onInitUiListener;

    public static UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
            // The screen that asks first is already created; every later one is tracked.
            instance.activities.add(ActController.getInstance().getActivity());
            ((Application) MvpApp.mCtx).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    /**
     * The title is dropped: nothing in this stub shows it.
     */
    public UpdateAppUtils updateTitle(String updateTitle) {
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils setOnInitUiListener(OnInitUiListener onInitUiListener) {
        this.onInitUiListener = onInitUiListener;
        return this;
    }

    public void update() {
        final Activity activity = activities.get(activities.size() - 1);
        final Dialog dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(uiConfig.customLayoutId, null);
        if (onInitUiListener != null) {
            onInitUiListener.onInitUpdateUi(view, updateConfig, uiConfig);
        }
        int content = activity.getResources().getIdentifier("tv_update_content", "id", activity.getPackageName());
        if (view.findViewById(content) != null) {
            ((TextView) view.findViewById(content)).setText(updateContent);
        }
        int cancel = activity.getResources().getIdentifier("btn_update_cancel", "id", activity.getPackageName());
        view.findViewById(cancel).setVisibility(updateConfig.force ? View.GONE : View.VISIBLE);
        view.findViewById(cancel).setOnClickListener(v -> dialog.dismiss());
        int sure = activity.getResources().getIdentifier("btn_update_sure", "id", activity.getPackageName());
        view.findViewById(sure).setOnClickListener(v -> {
            dialog.dismiss();
            // The apk is only saved to the download folder, with a toast when it is done; unlike
            // the library, no progress is shown and no install is started afterwards.
            download(activity, apkFile());
        });
        dialog.setContentView(view);
        dialog.setCancelable(!updateConfig.force);
        dialog.show();
    }

    private void download(final Activity activity, final File apk) {
        OkhttpUtil.okHttpGet(apkUrl, null, null, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response response) {
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    out.write(response.body().bytes());
                    Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    apk.delete();
                    onFailure(null, e);
                }
            }
        });
    }

    private File apkFile() {
        File dir = MvpApp.mCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, "update.apk");
    }

    /** Deletes a downloaded apk once it is no longer needed. */
    public void deleteInstalledApk() {
        // Only the presence of a current screen is checked; the file is deleted whether or not it
        // was ever installed.
        Activity activity = ActController.getInstance().getActivity();
        if (activity != null) {
            apkFile().delete();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
