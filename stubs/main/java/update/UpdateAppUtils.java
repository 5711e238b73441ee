package update;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.SHMask.app.ActController;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import listener.OnInitUiListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for UpdateAppUtils (not served here). update() shows the caller's layout as a dialog
 * on the app's current activity (ActController); its button btn_update_sure downloads the apk
 * through the app's OkhttpUtil into the app's download folder, btn_update_cancel closes it.
 */
public class UpdateAppUtils {
    private static UpdateAppUtils instance;
    private String apkUrl, updateTitle, updateContent;
    private UpdateConfig updateConfig;
    private UiConfig uiConfig;
    private OnInitUiListener onInitUiListener;

    public static UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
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
        final Activity activity = ActController.getInstance().getActivity();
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
        File dir = ActController.getInstance().getActivity().getApplicationContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, "update.apk");
    }

    /** Deletes a downloaded apk once it is no longer needed. */
    public void deleteInstalledApk() {
        Activity activity = ActController.getInstance().getActivity();
        if (activity != null) {
            apkFile().delete();
        }
    }
}
