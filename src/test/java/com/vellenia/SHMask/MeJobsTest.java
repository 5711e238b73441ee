/*
 * Exercises the Me tab and the screens it opens against the stub server: the profile header,
 * head-photo changes through album, camera and crop, the profile editor, the signature editor, the
 * care calendar, the water and oil readings and the FAQ. Before each test, the account is logged
 * in and given 30 points and 2 tops on the server. The Me tab is then selected and waited on until
 * those values show. Tests set fields of the server's Account object directly to shape what the
 * app will load, and read them back to check what the app saved. answer() plays the part of
 * external apps such as the camera: it writes a small JPEG where the request asks and returns
 * RESULT_OK.
 */
package com.vellenia.SHMask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.othershe.calendarview.weiget.CalendarView;
import com.vellenia.SHMask.editsignature.EditSignatureActivity;
import com.vellenia.SHMask.me.MeFragment;
import com.vellenia.SHMask.meinfo.MeInfoActivity;
import com.vellenia.SHMask.pigmentindex.PigmentIndexActivity;
import com.vellenia.SHMask.problem.ProblemActivity;
import com.vellenia.SHMask.setting.SettingActivity;
import com.vellenia.SHMask.skincareindex.SkinCareIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import stubs.ShMaskServer;

/** Me, head photo, profile, signature, care index, water/oil index, FAQ. */
public class MeJobsTest extends AppTest {
    private static final String ACCOUNT = "13800138000";
    private Activity main;
    private View me;
    /**
     * The server-side record for ACCOUNT; writing its fields changes what the app's next request
     * gets back.
     */
    private ShMaskServer.Account account;

    @Before
    public void atMe() {
        main = logIn(ACCOUNT);
        account = server.account(ACCOUNT);
        account.integrals = 30;
        account.tops = 2;
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        idleFor(10);
        me = fragment(main, MeFragment.class);
        // Waiting for both the points and the name makes sure the Me data has been loaded before
        // any test reads the page.
        waitFor(() -> "30".equals(text(me, R.id.integralSelf)) && ACCOUNT.equals(text(me, R.id.nameTv)));
    }

    /** Taps view and returns the screen it opens. */
    private Activity open(Activity from, View view) {
        view.performClick();
        return next(from);
    }

    @Test
    public void meShowsTheAccountAndOpensEachScreen() {
        // With no signature saved, the header shows the placeholder text.
        assertEquals("说点什么吧", text(me, R.id.signatureTv));
        assertEquals("2", text(me, R.id.topsTv));
        assertEquals("1", text(me, R.id.rankSelfTv));
        int[] rows = {R.id.settingBtn, R.id.settingRl, R.id.meInfoRl, R.id.skinIndexRl, R.id.editInfoLL, R.id.problemRl, R.id.pigmentRl};
        // Parallel to rows: entry i is the screen that row i must open, which is why both setting
        // views map to SettingActivity.
        Class<?>[] screens = {SettingActivity.class, SettingActivity.class, MeInfoActivity.class, SkinCareIndexActivity.class,
                EditSignatureActivity.class, ProblemActivity.class, PigmentIndexActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Activity screen = open(main, me.findViewById(rows[i]));
            assertTrue(screens[i].isInstance(screen));
            // Each opened screen is finished before the next tap, so only one is open at a time.
            screen.finish();
        }
    }

    @Test
    public void infoWithoutSkinOrBirthdayShows() {
        account.extJson = "{}";
        account.username = "玫瑰";
        // Pausing and resuming the main activity makes it load the account again and pick up the
        // new name, even though extJson holds neither a skin type nor a birthday.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> "玫瑰".equals(text(me, R.id.nameTv)));
    }

    /** Answers the phone's camera, gallery or crop app: the image it made is written to file. */
    private static Intent image(File file) throws Exception {
        // A 40 by 40 image filled with one colour is enough for the app to read and upload; file
        // must not be null, since the output stream opens on it.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFDE4573);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** The phone's app answers the latest request for a result with an image. */
    private Intent answer(Activity activity, File file) throws Exception {
        // Consumes the next queued start-for-result of activity, so answers must come in the order
        // the app made its requests.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Camera and crop requests name an output Uri, and the image goes there instead of the
        // passed file: to its own path for a file Uri, otherwise to the external storage root
        // under the Uri's last segment.
        if (output != null) {
            file = output.getScheme().equals("file") ? new File(output.getPath())
                    : new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        }
        // The result intent carries the image's file Uri as data, the same shape an album pick
        // returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, image(file));
        return request.intent;
    }

    @Test
    public void headPhotoFromAlbumAndCamera() throws Exception {
        me.findViewById(R.id.headPhoto).performClick();
        idleFor(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        // The album pick is answered first, then the crop the app starts from it; file is null for
        // the crop because it names its own output.
        assertEquals(Intent.ACTION_PICK, answer(main, new File(app.getCacheDir(), "album.jpg")).getAction());
        assertEquals("com.android.camera.action.CROP", answer(main, null).getAction());
        waitForToast("头像更改成功");
        waitFor(() -> account.portrait != null);
        String first = account.portrait;
        // Fetching the stored portrait URL shows that the upload reached the server with a
        // non-empty body.
        okhttp3.Response portrait = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(first).build()).execute();
        assertTrue(portrait.body().bytes().length > 0);

        me.findViewById(R.id.headPhoto).performClick();
        idleFor(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        // The camera path needs two answers, the capture and then the crop it leads to, before the
        // portrait URL differs from the first one.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(main, null).getAction());
        answer(main, null);
        waitFor(() -> !first.equals(account.portrait));
    }

    @Test
    public void profile() throws Exception {
        Activity info = open(main, me.findViewById(R.id.meInfoRl));
        assertEquals(ACCOUNT, text(info, R.id.nickNameTv));
        assertEquals(ACCOUNT, text(info, R.id.phoneTv));

        // Nickname edit: an empty name is refused in place, while a filled one finishes the input
        // screen with a result.
        Activity input = open(info, info.findViewById(R.id.nickName));
        assertEquals("修改昵称", text(input, R.id.titleName));
        ((TextView) input.findViewById(R.id.nickNameEt)).setText("");
        input.findViewById(R.id.finishBtn).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.nickNameEt)).setText("玫瑰");
        input.findViewById(R.id.finishBtn).performClick();
        // Each finished input screen's result is handed back to info by giveResult before info is
        // checked.
        giveResult(info, input);
        assertEquals("玫瑰", text(info, R.id.nickNameTv));

        input = open(info, info.findViewById(R.id.phoneRl));
        input.findViewById(R.id.getCode).performClick();
        // Asking for a code and finishing with an empty number give two differently worded
        // refusals.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        input.findViewById(R.id.finishBtn).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.phoneEt)).setText("13900000000");
        input.findViewById(R.id.getCode).performClick();
        waitForToast("发送成功，请注意查收");
        ((TextView) input.findViewById(R.id.getCodeEt)).setText("x");
        input.findViewById(R.id.finishBtn).performClick();
        idleFor(1000);
        waitForToast("验证码错误");
        ((TextView) input.findViewById(R.id.getCodeEt)).setText(server.codeFor("13900000000"));
        input.findViewById(R.id.finishBtn).performClick();
        idleFor(1000);
        waitForToast("手机号码已修改");
        giveResult(info, input);
        assertEquals("13900000000", text(info, R.id.phoneTv));

        info.findViewById(R.id.sexRl).performClick();
        // Tapping the man button here is saved as sex 1 on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.sexManBtn).performClick();
        info.findViewById(R.id.skinRl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.drySkin).performClick();
        info.findViewById(R.id.timeRl).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, giving 1990年01月02日 in the saved JSON.
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        info.findViewById(R.id.saveInfo).performClick();
        idleFor(1000);
        waitForToast("修改成功");
        assertEquals("玫瑰", account.username);
        assertEquals("13900000000", account.phone);
        assertEquals(1, account.sex);
        // The JSON string is compared whole, so the key order (birthday, then skin) and the full
        // date text both matter.
        assertEquals("{\"birthday\":\"1990年01月02日\",\"skin\":\"干性皮肤\"}", account.extJson);

        info.findViewById(R.id.photoRl).performClick();
        idleFor(10);
        // From the profile screen, the head photo goes through pick then crop like the Me header,
        // answered on info.
        assertEquals(Intent.ACTION_PICK, answer(info, new File(app.getCacheDir(), "album.jpg")).getAction());
        answer(info, null);
        waitForToast("头像更改成功");
        assertTrue(account.portrait != null);
    }

    /** The screen input finished with its result, which goes back to info. */
    private void giveResult(Activity info, Activity input) {
        // Precondition: input must already be finishing, so that its result code and intent are
        // final.
        assertTrue(input.isFinishing());
        // Consumes info's pending request so the result is delivered as the answer to it.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void signature() {
        Activity edit = open(main, me.findViewById(R.id.editInfoLL));
        TextView text = edit.findViewById(R.id.signatureEt);
        text.setText("");
        edit.findViewById(R.id.saveInfo).performClick();
        assertEquals("个性签名为空", ShadowToast.getTextOfLatestToast());
        // 31 characters is one over the limit; 30 is accepted and saved unchanged.
        text.setText("美".repeat(31));
        edit.findViewById(R.id.saveInfo).performClick();
        assertEquals("请输入1-30个长度的字符", ShadowToast.getTextOfLatestToast());
        text.setText("美".repeat(30));
        edit.findViewById(R.id.saveInfo).performClick();
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("美".repeat(30), account.autograph);
    }

    @Test
    public void careIndex() {
        Calendar month = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-");
        // The pattern keeps only year and month, so day and time are appended. Three logs this
        // month fall on days 3 and 11, two of them on day 3, and one log lies on day 5 of the
        // month before.
        account.useLogs.add(format.format(month.getTime()) + "03 08:00:00");
        account.useLogs.add(format.format(month.getTime()) + "03 20:00:00");
        account.useLogs.add(format.format(month.getTime()) + "11 08:00:00");
        month.add(Calendar.MONTH, -1);
        account.useLogs.add(format.format(month.getTime()) + "05 08:00:00");

        Activity care = open(main, me.findViewById(R.id.skinIndexRl));
        idleFor(1000);
        // careNum counts logs, so this month shows 3 even though only two days are marked.
        waitFor(() -> "3".equals(text(care, R.id.careNum)));
        CalendarView calendar = care.findViewById(R.id.calendar);
        // Read by reflection: chosen maps a calendar page index to its marked days, and position
        // is the page shown; this month gives {3, 11}.
        Map<Integer, Set<Integer>> chosen = ReflectionHelpers.getField(calendar, "chosen");
        int page = ReflectionHelpers.getField(calendar, "position");
        assertEquals(Set.of(3, 11), chosen.get(page));

        ((View) care.findViewById(R.id.title).getParent()).getTouchables().get(0).performClick();
        waitFor(() -> "1".equals(text(care, R.id.careNum)));
        assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", text(care, R.id.title));
        assertEquals(Set.of(5), chosen.get(page - 1));
    }

    @Test
    public void waterOilIndex() {
        Activity index = open(main, me.findViewById(R.id.pigmentRl));
        // With no measures on the server, the screen shows only the no-data toast and is closed.
        waitForToast("暂无数据");
        index.finish();

        account.measures.add(new double[]{50, 30});
        // The last measure is the one displayed: moisture 40, oil 33. Changes are against the one
        // before it: water (50 - 40) / 50 = 20% with the decline icon, oil (33 - 30) / 30 = 10%
        // with the increase icon.
        account.measures.add(new double[]{40, 33});
        index = open(main, me.findViewById(R.id.pigmentRl));
        // index is reassigned, so a final copy is taken for the lambda.
        Activity shown = index;
        waitFor(() -> "40.0%".equals(text(shown, R.id.moistureTv)));
        assertEquals("33.0%", text(index, R.id.oilTv));
        assertEquals("皮肤需改善", text(index, R.id.elastic));
        assertEquals("20.0%", text(index, R.id.changeWaterNum));
        assertEquals(R.mipmap.decline_icon, shadowOf(((android.widget.ImageView) index.findViewById(R.id.changeWaterIv)).getDrawable()).getCreatedFromResId());
        assertEquals("10.0%", text(index, R.id.changeOilNum));
        assertEquals(R.mipmap.increase_icon, shadowOf(((android.widget.ImageView) index.findViewById(R.id.changeOilIv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void faq() {
        Activity problems = open(main, me.findViewById(R.id.problemRl));
        Activity one = open(problems, problems.findViewById(R.id.problemOne));
        // Each FAQ row opens the detail screen with only its own answer block visible; the first
        // row hides the second block.
        assertTrue(one.findViewById(R.id.oneProblemLL).isShown());
        assertTrue(!one.findViewById(R.id.twoProblemLL).isShown());
        Activity two = open(problems, problems.findViewById(R.id.problemTwo));
        assertTrue(two.findViewById(R.id.twoProblemLL).isShown());
    }
}
