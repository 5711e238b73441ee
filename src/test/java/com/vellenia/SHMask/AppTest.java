package com.vellenia.SHMask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vellenia.SHMask.app.ActController;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ShMaskServer;
import update.UpdateAppUtils;

/**
 * The host's part for every test: the server replacement, Bluetooth on, permissions granted, GPS
 * on, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShMaskServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = new ShMaskServer(0);
        System.setProperty("shmask.server", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The app's singletons outlive a test in this JVM: they start anew with the next app. */
    @After
    public void stopHost() {
        server.stop();
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceConnectedBus.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(UpdateAppUtils.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(ActController.class, "actList").clear();
        MvpApp.devIsConnect = false;
        MvpApp.isMeasureOily = true;
    }

    /** The manifest's launcher activity, as the phone starts it. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that from started last. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from);
        }
        return start(intent);
    }

    /** Runs the main looper, with the server's answers, until condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Advances the main looper's clock. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The view of the fragment of type that activity shows. */
    protected static View fragment(Activity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Asks for a code on the screen root (account in nameEt, code in codeEt) and types it in. */
    protected void typeCode(View root, String account) {
        ((TextView) root.findViewById(R.id.nameEt)).setText(account);
        root.findViewById(R.id.getCode).performClick();
        idleFor(1000);
        waitForToast("发送成功，请注意查收");
        ((TextView) root.findViewById(R.id.codeEt)).setText(server.codeFor(account));
    }

    /** Logs in with a code on the quick login tab, as a user would; returns MainActivity. */
    protected Activity logIn(String account) {
        Activity login = launch();
        View fast = fragment(login, com.vellenia.SHMask.fastlogin.FastLoginFragment.class);
        typeCode(fast, account);
        fast.findViewById(R.id.selectedIv).performClick();
        fast.findViewById(R.id.loginBtn).performClick();
        idleFor(1000);
        waitFor(() -> login.isFinishing());
        return next(login);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
