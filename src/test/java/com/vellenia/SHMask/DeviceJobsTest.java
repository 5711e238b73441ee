package com.vellenia.SHMask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.beauty.BeautyFragment;
import com.vellenia.SHMask.devwork.DevWorkActivity;
import com.vellenia.SHMask.help.HelpActivity;
import com.vellenia.SHMask.home.HomeFragment;
import com.vellenia.SHMask.main.MainActivity;
import com.vellenia.SHMask.me.MeFragment;
import com.vellenia.SHMask.oilymeasure.OilyMeasureFragment;
import com.vellenia.SHMask.ranking.RankingFragment;
import com.vellenia.SHMask.skinmeasure.SkinMeasureFragment;
import com.vellenia.blelibrary.DeviceConnectedBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.MaskStandIn;

/** Main tabs, scan and connect, modes, help, skin care, water/oil, demo. */
public class DeviceJobsTest extends AppTest {
    /**
     * The login number; the server's points, use logs and measures for it are checked after care
     * and measuring.
     */
    private static final String ACCOUNT = "13800138000";
    /**
     * Simulated mask at a fixed address, which the circle menu shows by its last three bytes,
     * DDEEFF.
     */
    private MaskStandIn mask;
    /**
     * MainActivity after login.
     */
    private Activity main;
    /**
     * The HomeFragment view that search and connect act on.
     */
    private View home;

    @Before
    public void atHome() {
        mask = new MaskStandIn("AA:BB:CC:DD:EE:FF");
        mask.advertise();
        main = logIn(ACCOUNT);
        home = fragment(main, HomeFragment.class);
    }

    /**
     * Tapping search fills the circle menu; exactly one child means the one advertising mask was
     * found.
     */
    private void search() {
        home.findViewById(R.id.searchIv).performClick();
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.circleMl)).getChildCount() == 1);
    }

    /** Searches, taps the mask in the circle menu and returns the dev work screen it opens. */
    private Activity connect() {
        search();
        View item = ((ViewGroup) home.findViewById(R.id.circleMl)).getChildAt(0);
        assertEquals("DDEEFF", text(item, R.id.tv_text));
        item.performClick();
        // devIsConnect is set once the link is up; after that main has started the dev work screen
        // that next opens.
        waitFor(() -> MvpApp.devIsConnect);
        return next(main);
    }

    /**
     * Opens the mode popup from anchor and taps the entry whose id is mode, in the latest popup
     * the app showed.
     */
    private void selectMode(View anchor, int mode) {
        anchor.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(mode).performClick();
    }

    @Test
    public void mainTabsSwitchAndBackTwiceExits() {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // items and fragments pair by index: each selection must leave exactly its own fragment
        // added and visible, with the other three hidden or absent.
        int[] items = {R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_me, R.id.navigation_home};
        Class<?>[] fragments = {RankingFragment.class, BeautyFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            idleFor(10);
            for (Class<?> type : fragments) {
                android.support.v4.app.Fragment f = ((android.support.v7.app.AppCompatActivity) main).getSupportFragmentManager()
                        .findFragmentByTag(type.getName());
                assertEquals(type == fragments[i], f != null && !f.isHidden());
            }
        }
        // The first back press only warns with a toast; the second closes the screen.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void linkLostResetsAndRescans() {
        Activity devWork = connect();
        // Once connected, no LE scan is left running.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        // A disconnect broadcast for some other device must leave the flag and the first connected
        // device untouched.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66")));
        idleFor(10);
        assertTrue(MvpApp.devIsConnect);
        assertEquals(mask.device.getAddress(), DeviceConnectedBus.getInstance(main).getFristDevice().mMac);
        // The mask's own disconnect clears the flag and the device record and starts a new scan.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, mask.device));
        idleFor(10);
        assertFalse(MvpApp.devIsConnect);
        assertNull(DeviceConnectedBus.getInstance(main).getFristDevice());
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        devWork.finish();
    }

    @Test
    public void searchConnectsOrRescansOrAsksForBluetooth() {
        // While the mask refuses connections, the tap must end back at one menu item, with no new
        // screen and the latest dialog closed.
        mask.connectable = false;
        search();
        ((ViewGroup) home.findViewById(R.id.circleMl)).getChildAt(0).performClick();
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.circleMl)).getChildCount() == 1 && shadowOf(main).peekNextStartedActivity() == null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MvpApp.devIsConnect);

        // Now connectable, the same tap connects and opens DevWorkActivity with macName DDEEFF.
        mask.connectable = true;
        ((ViewGroup) home.findViewById(R.id.circleMl)).getChildAt(0).performClick();
        waitFor(() -> MvpApp.devIsConnect);
        Intent devWork = shadowOf(main).getNextStartedActivity();
        assertEquals(DevWorkActivity.class.getName(), devWork.getComponent().getClassName());
        assertEquals("DDEEFF", devWork.getStringExtra("macName"));

        // After ten seconds of clock, with Bluetooth off, search asks the system to enable it
        // instead of scanning.
        idleFor(10000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        home.findViewById(R.id.searchIv).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void searchStartsOncePermissionsAreGranted() {
        // With location denied, search first requests permissions.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.searchIv).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, which is PERMISSION_GRANTED for each entry; the scan must then
        // start without a second tap.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.circleMl)).getChildCount() == 1);
    }

    /** Recreated, the main screen shows one set of tabs, from home; a connection that ends after it closed is still held. */
    @Test
    public void mainRecreatedThenClosedWhileConnecting() {
        // Built straight from MainActivity rather than through login.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        idleFor(10);
        // Recreated while the me tab is selected, so the checks below show the state is not
        // carried over.
        controller.recreate();
        List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof HomeFragment && tabs.get(0).isVisible());
        assertEquals(R.id.navigation_home, ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).getSelectedItemId());

        home = fragment(controller.get(), HomeFragment.class);
        search();
        ((ViewGroup) home.findViewById(R.id.circleMl)).getChildAt(0).performClick();
        // The tap has started a connect, and the screen is destroyed before it ends; the wait
        // reads the app-wide bus, which outlives the activity.
        controller.pause().stop().destroy();
        waitFor(() -> DeviceConnectedBus.getInstance(app).getFristDevice() != null);
    }

    @Test
    public void modeChoiceAndHelp() {
        // Choosing water/oil on home before connecting makes the dev work screen open on the oily
        // measure fragment.
        selectMode(home.findViewById(R.id.selectMode), R.id.oilyTv);
        assertEquals("测量水油", text(home, R.id.modeTv));
        home.findViewById(R.id.instructions).performClick();
        assertTrue(next(main) instanceof HelpActivity);

        Activity devWork = connect();
        assertTrue(fragment(devWork, OilyMeasureFragment.class).isShown());
        devWork.findViewById(R.id.helpTv).performClick();
        assertTrue(next(devWork) instanceof HelpActivity);

        // Switching to massage starts the mask; after 1.5 s it is running and the label changes.
        selectMode(devWork.findViewById(R.id.selectMode), R.id.skinMeasureTv);
        idleFor(1500);
        assertEquals("按摩护肤", text(devWork, R.id.modeTv));
        assertTrue(mask.running);
        // While massage runs, switching to water/oil is refused with a toast, and the label stays
        // on massage.
        selectMode(devWork.findViewById(R.id.selectMode), R.id.oilyTv);
        assertEquals("先暂停护肤 再点击测量水油", ShadowToast.getTextOfLatestToast());
        assertEquals("按摩护肤", text(devWork, R.id.modeTv));
    }

    @Test
    public void skinCareMassage() {
        Activity devWork = connect();
        View skin = fragment(devWork, SkinMeasureFragment.class);
        // Massage is the default: a second after connecting the mask runs, the timer reads 11:59
        // and step one is highlighted.
        idleFor(1000);
        assertTrue(mask.running);
        assertEquals("11:59", text(skin, R.id.searchTv));
        assertEquals(R.mipmap.step_one_select, shadowOf(skin.findViewById(R.id.purifyIv).getBackground()).getCreatedFromResId());
        assertEquals("5", text(skin, R.id.StrengthTv));
        // The mask's level changes on its own. The screen follows its reports, and the app sends
        // no frame in return.
        mask.level = 7;
        int reported = mask.received.size();
        idleFor(1000);
        assertEquals("7", text(skin, R.id.StrengthTv));
        assertEquals(reported, mask.received.size());

        // Pause toggles: the first tap sends the stop frame and stops the mask, and the second
        // sends the start frame.
        skin.findViewById(R.id.pauseTv).performClick();
        assertEquals("AAA2F2000000FF", last(mask.received));
        assertFalse(mask.running);
        skin.findViewById(R.id.pauseTv).performClick();
        assertEquals("AAA2F2010000FF", last(mask.received));
        skin.findViewById(R.id.addIv).performClick();
        assertEquals("AAA2F1040000FF", last(mask.received));
        SeekBar seekBar = skin.findViewById(R.id.seekbar);
        // From the drag to 20 until the final check, one frame is sent in all, and both limit taps
        // only toast.
        drag(seekBar, 20);
        int sent = mask.received.size();
        skin.findViewById(R.id.addIv).performClick();
        assertEquals("已达到最大值", ShadowToast.getTextOfLatestToast());
        drag(seekBar, 0);
        skin.findViewById(R.id.reduceIv).performClick();
        assertEquals("已达到最小值", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, mask.received.size());

        // One step's length of clock moves the highlight to step two.
        idleFor(MaskStandIn.STEP_SECONDS * 1000);
        assertEquals(R.mipmap.step_two_select, shadowOf(skin.findViewById(R.id.importIv).getBackground()).getCreatedFromResId());
        // Back during care asks for confirmation in a dialog instead of leaving.
        devWork.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sureTv).isShown());
        assertFalse(devWork.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Two more steps run the timer to 00:00. Finishing resets isMeasureOily, records 10 points
        // and one use log on the server, and shows a dialog whose button moves to water/oil
        // measuring.
        idleFor(2 * MaskStandIn.STEP_SECONDS * 1000);
        assertEquals("00:00", text(skin, R.id.searchTv));
        assertTrue(MvpApp.isMeasureOily);
        waitFor(() -> server.account(ACCOUNT).integrals == 10 && server.account(ACCOUNT).useLogs.size() == 1);
        Dialog finished = ShadowDialog.getLatestDialog();
        finished.findViewById(R.id.measureOilyTv).performClick();
        idleFor(10);
        assertTrue(fragment(devWork, OilyMeasureFragment.class).isShown());
    }

    /** The user drags the seek bar to progress. */
    private static void drag(SeekBar seekBar, int progress) {
        // fromUser true makes the change reach the seek bar listener as the user's own drag; the
        // last argument turns off animation.
        ReflectionHelpers.callInstanceMethod(seekBar, "setProgressInternal", ReflectionHelpers.ClassParameter.from(int.class, progress),
                ReflectionHelpers.ClassParameter.from(boolean.class, true), ReflectionHelpers.ClassParameter.from(boolean.class, false));
    }

    /**
     * Throws on an empty list.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void waterOilMeasure() {
        selectMode(home.findViewById(R.id.selectMode), R.id.oilyTv);
        Activity devWork = connect();
        View oily = fragment(devWork, OilyMeasureFragment.class);
        // Three water/oil readings, each paired with the band at the same index: 52/30 is good,
        // 40/35 needs work and 60/20 is very good.
        int[][] readings = {{52, 30}, {40, 35}, {60, 20}};
        String[] bands = {"皮肤弹性:皮肤弹性较好", "皮肤弹性:皮肤需改善", "皮肤弹性:皮肤弹性很好"};
        for (int i = 0; i < readings.length; i++) {
            mask.water = readings[i][0];
            mask.oil = readings[i][1];
            oily.findViewById(R.id.startTv).performClick();
            // Waits for the result dialog with its share card and for the water figure to match
            // the mask.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sharedImage) != null
                    && text(oily, R.id.moistureTv).equals("皮肤水份:" + mask.water + "%"));
            assertEquals("皮肤油份:" + mask.oil + "%", text(oily, R.id.oilTv));
            assertEquals(bands[i], text(oily, R.id.elasticityTv));
            int measured = i + 1;
            // Each measure adds one server record and 10 points, so after the third the account
            // has 3 records and 30 points.
            waitFor(() -> server.account(ACCOUNT).measures.size() == measured && server.account(ACCOUNT).integrals == 10 * measured);
            assertEquals("积分 +10", ShadowToast.getTextOfLatestToast());
        }
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(bands[2], text(result.findViewById(R.id.sharedImage), R.id.elasticityTv));
        idleFor(10);
        result.findViewById(R.id.sharedFriends).performClick();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        // The reset makes the second share check see a fresh toast, not the first one.
        ShadowToast.reset();
        result.findViewById(R.id.sharedFriendsCircle).performClick();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());

        // The mask drops and the broadcast tells the app; a later measure only toasts that no
        // device is connected.
        mask.disconnect();
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, mask.device));
        idleFor(10);
        oily.findViewById(R.id.startTv).performClick();
        assertEquals("蓝牙设备未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceDemo() {
        // With nothing connected, the demo screen toasts at once, and its start button can still
        // be tapped.
        home.findViewById(R.id.test).performClick();
        Activity demo = next(main);
        assertEquals("蓝牙设备未连接", ShadowToast.getTextOfLatestToast());
        demo.findViewById(R.id.startBtn).performClick();
        demo.finish();

        selectMode(home.findViewById(R.id.selectMode), R.id.oilyTv);
        // Connects in water/oil mode, then closes the dev work screen so the demo opens from home.
        connect().finish();
        home.findViewById(R.id.test).performClick();
        demo = next(main);
        // Clears the earlier traffic so only the five button frames are compared.
        mask.received.clear();
        for (int id : new int[]{R.id.powerBtn, R.id.modeBtn, R.id.parameterBtn, R.id.stopBtn, R.id.moistureBtn}) {
            demo.findViewById(id).performClick();
        }
        idleFor(10);
        // One frame per button, in tap order; the packet log shows both the moisture reply and the
        // parameter echo.
        assertEquals(List.of("AAA2F2000000FF", "AAA2F1030000FF", "AAA2F4000A001EFF", "AAA2F2000000FF", "AAA2F3010000FF"), mask.received);
        assertTrue(text(demo, R.id.packetsTv).contains("BBB1F3341E"));
        assertTrue(text(demo, R.id.packetsTv).contains("AAA2F4000A001EFF"));
        demo.finish();
    }
}
