/*
 * Covers the settings screen reached from the Me tab: logout, changing the password, the update
 * check and download, the about screen and the confirm dialog. Each test logs in, selects the Me
 * tab and opens settings from its row, keeping main and settings for the test body. One step
 * points the app at a different server by setting the shmask.server system property, then restores
 * the stub server's URL before going on.
 */
package com.vellenia.SHMask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.about.AboutActivity;
import com.vellenia.SHMask.findpass.FindPassActivity;
import com.vellenia.SHMask.login.LoginActivity;
import com.vellenia.SHMask.me.MeFragment;
import com.vellenia.SHMask.register.dialog.ConfirmDialog;
import com.vellenia.SHMask.utils.SPUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Settings, change password, app update, about, confirm dialog. */
public class SettingsJobsTest extends AppTest {
    private static final String ACCOUNT = "13800138000";
    private Activity main;
    private Activity settings;

    @Before
    public void atSettings() {
        main = logIn(ACCOUNT);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        idleFor(10);
        fragment(main, MeFragment.class).findViewById(R.id.settingRl).performClick();
        // next(main) returns the settings activity this tap started.
        settings = next(main);
    }

    private Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    @Test
    public void settingsLogout() throws Exception {
        assertEquals("当前版本：1.0", text(settings, R.id.versionTv));
        settings.findViewById(R.id.firmwareUpdateRl).performClick();
        assertEquals("点击了固件升级", ShadowToast.getTextOfLatestToast());
        // A directory made in the cache lets the test check afterwards that logout clears cached
        // files.
        File cached = new File(app.getCacheDir(), "cached");
        cached.getParentFile().mkdirs();
        cached.mkdir();

        // The cookie is kept before logout so the server can be asked afterwards whether that
        // session still works.
        String cookie = SPUtils.get("Cookie", "");
        settings.findViewById(R.id.loginOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        waitForToast("您已退出,请重新登录");
        assertEquals("", SPUtils.get("Cookie", ""));
        assertTrue(!cached.exists());
        // Logout finishes both main and settings and opens the login activity with its two tabs.
        assertTrue(main.isFinishing() && settings.isFinishing());
        Activity login = next(settings);
        assertTrue(login instanceof LoginActivity);
        assertEquals(2, ((android.support.design.widget.TabLayout) login.findViewById(R.id.tab)).getTabCount());
        // Posting the old cookie to checkSession gets a 401 code back, so the session ended on the
        // server too, not only in local storage.
        okhttp3.Response check = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/api/app/checkSession")
                .header("Cookie", cookie).post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute();
        assertTrue(check.body().string().contains("\"401\""));
    }

    @Test
    public void changePassword() throws Exception {
        Activity pass = open(settings, R.id.upDatePassword);
        assertTrue(pass instanceof FindPassActivity);
        assertEquals("当前账户:" + ACCOUNT, text(pass, R.id.accountTv));
        pass.findViewById(R.id.getCodeBtn).performClick();
        waitForToast("发送成功，请注意查收");
        // Each row is code, password, confirmation and the expected toast, listed in the order the
        // form checks them; five letters fail the format rule where six pass.
        String[][] refusals = {{"", "abcdef", "abcdef", "验证码不能为空"}, {"c", "", "abcdef", "密码不能为空"},
                {"c", "abcdef", "", "确认密码不能为空"}, {"c", "abcdef", "abcdeg", "两次输入密码不一致，请重新输入"},
                {"c", "abcde", "abcde", "密码格式不正确"}};
        for (String[] refusal : refusals) {
            ((TextView) pass.findViewById(R.id.codeEt)).setText(refusal[0]);
            ((TextView) pass.findViewById(R.id.passwordEt)).setText(refusal[1]);
            ((TextView) pass.findViewById(R.id.passwordAgain)).setText(refusal[2]);
            pass.findViewById(R.id.finishBtn).performClick();
            assertEquals(refusal[3], ShadowToast.getTextOfLatestToast());
        }
        ((TextView) pass.findViewById(R.id.codeEt)).setText(server.codeFor(ACCOUNT));
        ((TextView) pass.findViewById(R.id.passwordEt)).setText("abcdef");
        ((TextView) pass.findViewById(R.id.passwordAgain)).setText("abcdef");
        // Port 0 takes any free port, and the handler answers 200 with no body (length -1), which
        // the app reports as an unknown error.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // While the property points at the empty server the finish request fails; restoring the
        // stub URL lets the same filled form succeed.
        System.setProperty("shmask.server", "http://127.0.0.1:" + empty.getAddress().getPort());
        pass.findViewById(R.id.finishBtn).performClick();
        waitForToast("未知异常，请重试");
        empty.stop(0);
        System.setProperty("shmask.server", server.url());
        pass.findViewById(R.id.finishBtn).performClick();
        waitForToast("密码修改成功，请重新登录");
        Activity login = next(pass);
        assertTrue(login instanceof LoginActivity);
        // The login screen is opened with the loginOut extra, and the server now holds the new
        // password.
        assertEquals("loginOut", login.getIntent().getStringExtra("loginOut"));
        assertEquals("abcdef", server.account(ACCOUNT).password);
    }

    @Test
    public void checkVersion() throws Exception {
        // With versionNum 1 the check reports no update; with 2 it brings up the dialog offering
        // V1.1.
        server.versionNum = 1;
        settings.findViewById(R.id.upDataRl).performClick();
        idleFor(1000);
        waitForToast("暂无版本更新");

        server.versionNum = 2;
        settings.findViewById(R.id.aboutRl).performClick();
        // About is opened and destroyed before the second check, and the assertion below then
        // requires the update dialog to sit on settings.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        about.get().findViewById(R.id.settingBackIv).performClick();
        about.destroy();
        settings.findViewById(R.id.upDataRl).performClick();
        idleFor(1000);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_title) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(settings, ((ContextWrapper) update.getContext()).getBaseContext());
        assertEquals("版本更新啦", ((TextView) update.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("发现新版本  V1.1", ((TextView) update.findViewById(R.id.tv_version_name)).getText().toString());
        update.findViewById(R.id.btn_update_sure).performClick();
        // The download lands as update.apk in the app's external downloads folder and must match
        // the stub APK byte for byte.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        waitFor(apk::exists);
        waitForToast("下载完成");
        assertArrayEquals(getClass().getResourceAsStream("/stubs/shmask-1.1.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void about() {
        Activity about = open(settings, R.id.aboutRl);
        assertTrue(about instanceof AboutActivity);
        assertEquals("SHMask V1.0", text(about, R.id.versionTv));
        about.findViewById(R.id.settingBackIv).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void confirmDialogReportsSureAndCancel() {
        List<String> said = new ArrayList<>();
        // The listener receives both buttons in click order, and dismiss hides the dialog again.
        ConfirmDialog dialog = ConfirmDialog.getInstance(settings);
        dialog.setSetListen(new ConfirmDialog.SetListen() {
            @Override
            public void sure(View v) {
                said.add("sure");
            }

            @Override
            public void cancel(View v) {
                said.add("cancel");
            }
        });
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.confirmSure).performClick();
        shown.findViewById(R.id.confirmCancel).performClick();
        assertEquals(List.of("sure", "cancel"), said);
        dialog.dismiss();
        assertTrue(!shown.isShowing());

        // Once settings has finished, getInstance(main) has to show the dialog on main, as the
        // last assertion requires.
        settings.finish();
        ConfirmDialog.getInstance(main).show();
        assertEquals(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
