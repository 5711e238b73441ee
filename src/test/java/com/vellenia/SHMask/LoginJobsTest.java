/*
 * Drives the login activity through the app's real screens against the stub server held by the
 * test base. It covers launching with and without a stored session, the register and quick-login
 * forms with their validation toasts, a WeChat login answer, and the agreement links. Each test
 * starts from launch() or logIn() and clicks views directly, then uses idleFor, waitFor and
 * waitForToast so that network replies and timers land before it asserts. Toasts are checked in
 * the order the form validates its fields, so each step fixes one field and expects the next
 * refusal.
 */
package com.vellenia.SHMask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellenia.SHMask.agreement.AgreementActivity;
import com.vellenia.SHMask.fastlogin.FastLoginFragment;
import com.vellenia.SHMask.main.MainActivity;
import com.vellenia.SHMask.me.MeFragment;
import com.vellenia.SHMask.register.RegisterFragment;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, register, quick login, WeChat login and the agreement pages. */
public class LoginJobsTest extends AppTest {

    /**
     * Both start paths end on the same two tabs, register first and quick login second, so the
     * label order is checked here, not just the count.
     */
    private static void assertTabs(Activity login) {
        android.support.design.widget.TabLayout tab = login.findViewById(R.id.tab);
        assertEquals(2, tab.getTabCount());
        assertEquals("新用户注册", text(tab.getTabAt(0).getCustomView(), R.id.choose_icon_tab_tv));
        assertEquals("快捷登录", text(tab.getTabAt(1).getCustomView(), R.id.choose_icon_tab_tv));
    }

    @Test
    public void startWithoutSessionShowsTheTabs() {
        Activity login = launch();
        assertTabs(login);
        assertFalse(login.isFinishing());
    }

    @Test
    public void startWithSessionChecksIt() {
        // Three launches run in a fixed order: a valid session forwards to the main screen, a
        // cookie the server does not know brings back the tabs with the expired-login toast, and a
        // stopped server gives the network-error toast.
        logIn("13800138000");
        Activity live = launch();
        waitFor(live::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        SPUtils.put("Cookie", "JSESSIONID=gone");
        Activity stale = launch();
        waitForToast("登录信息已过时，请重新登录");
        assertTabs(stale);

        // The server is stopped last because the two launches before it need it to answer.
        server.stop();
        Activity offline = launch();
        waitForToast("网络连接出错，请检查当前是否有网络");
        assertTabs(offline);
    }

    @Test
    public void register() {
        Activity login = launch();
        View page = fragment(login, RegisterFragment.class);
        TextView name = page.findViewById(R.id.nameEt), code = page.findViewById(R.id.codeEt);
        page.findViewById(R.id.getCode).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("abc");
        page.findViewById(R.id.getCode).performClick();
        assertEquals("请输入正确的手机号码或者邮箱地址", ShadowToast.getTextOfLatestToast());

        // The value typeCode leaves in the code field is read back below and later accepted as the
        // right code.
        typeCode(page, "13800138000");
        idleFor(1000);
        // One second after the request, the button is disabled and shows a countdown whose text
        // ends in "s".
        assertFalse(page.findViewById(R.id.getCode).isEnabled());
        assertTrue(text(page, R.id.getCode).endsWith("s"));

        page.findViewById(R.id.registerBtn).performClick();
        assertEquals("请勾选下方隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        // Ticking the agreement box is what lets the form move past the agreement check on to the
        // code check.
        page.findViewById(R.id.selectedIv).performClick();
        String sent = code.getText().toString();
        code.setText("");
        page.findViewById(R.id.registerBtn).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        code.setText(sent);
        page.findViewById(R.id.registerBtn).performClick();
        assertEquals("请选择肤质", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.chooseSkinTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.oily).performClick();
        assertEquals("油性皮肤", text(page, R.id.chooseSkinTv));
        page.findViewById(R.id.registerBtn).performClick();
        assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.birthTv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May and the field shows 1995年05月20日.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("1995年05月20日", text(page, R.id.birthTv));
        page.findViewById(R.id.sexManBtn).performClick();

        // Picks a six-digit code that differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000", so the server has to refuse it.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        page.findViewById(R.id.registerBtn).performClick();
        idleFor(1000);
        waitForToast("验证码错误");

        code.setText(sent);
        page.findViewById(R.id.registerBtn).performClick();
        idleFor(1000);
        waitForToast("注册成功");
        // The accepted registration finishes the login screen, opens the main screen and stores
        // the account and a session cookie.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800138000", SPUtils.get("account", ""));
        assertTrue(SPUtils.get("Cookie", "").startsWith("JSESSIONID="));
    }

    @Test
    public void quickLoginByMail() {
        Activity main = logIn("rose@example.com");
        assertTrue(main instanceof MainActivity);
        // Clearing the cookie and relaunching brings back the tabs, and the quick-login name field
        // is prefilled with the mail address used for the last login.
        View page = fragment(launchAfterLogout(), FastLoginFragment.class);
        assertEquals("rose@example.com", text(page, R.id.nameEt));

        page.findViewById(R.id.selectedIv).performClick();
        ((TextView) page.findViewById(R.id.codeEt)).setText("999999x");
        page.findViewById(R.id.loginBtn).performClick();
        idleFor(1000);
        waitForToast("验证码错误");
    }

    /**
     * Empties the stored cookie rather than removing it, and the launch still takes the no-session
     * path.
     */
    private Activity launchAfterLogout() {
        SPUtils.put("Cookie", "");
        return launch();
    }

    @Test
    public void weChatLoginNeedsTheAgreementAndTheApp() {
        View page = fragment(launch(), FastLoginFragment.class);
        page.findViewById(R.id.weChatIv).performClick();
        assertEquals("请勾选下方隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.selectedIv).performClick();
        page.findViewById(R.id.weChatIv).performClick();
        // With the agreement ticked, the click gets past the agreement check and stops at the
        // not-installed toast.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat answers a login with a user who declined it
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_AUTH_DENIED is the code the entry screen turns into the declined toast checked
        // below.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The checksum extra is computed from the same content string, SDK version and package
        // name put in the other extras, so changing any of the three means changing it there too.
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "answer")
                .putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("answer", Build.VERSION.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // The entry activity shows its toast and finishes at once rather than staying open.
        Activity entry = start(answer);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    /** Taps span n of the agreement text and returns the page it opens. */
    private Activity agreement(Activity from, View root, int n) {
        TextView text = root.findViewById(R.id.userAgreement);
        // Spans come back in text order; as the assertions show, index 0 opens the privacy policy
        // and index 1 the user agreement, and an index past the last span throws.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        spans[n].onClick(text);
        return next(from);
    }

    private static void assertPage(Activity page, String title, String url) {
        assertTrue(page instanceof AgreementActivity);
        assertEquals(title, text(page, R.id.centerName));
        // endsWith keeps the check independent of the host the page URL is built on.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith(url));
    }

    @Test
    public void agreementPages() {
        Activity login = launch();
        View register = fragment(login, RegisterFragment.class);
        assertPage(agreement(login, register, 0), "隐私政策", "/webHtml/html/1557499107907.html");
        assertPage(agreement(login, register, 1), "用户协议", "/webHtml/html/1561121590486.html");
        View fast = fragment(login, FastLoginFragment.class);
        // On the quick-login page, span 1 must open the same user agreement page as on the
        // register page.
        assertPage(agreement(login, fast, 1), "用户协议", "/webHtml/html/1561121590486.html");

        Activity main = logIn("13800138000");
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        idleFor(100);
        // The Me tab is selected and given time to show before its fragment is looked up; its
        // agreement text carries the privacy policy as span 0.
        assertPage(agreement(main, fragment(main, MeFragment.class), 0), "隐私政策", "/webHtml/html/1557499107907.html");
    }
}
