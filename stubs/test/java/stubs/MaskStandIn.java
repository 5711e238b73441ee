package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facial_mask hardware, played through Robolectric's Bluetooth shadows. It
 * advertises, accepts a connection with service fff0 (write fff2, notify fff1 and its 2902
 * descriptor), and answers the frames "AAA2" + tag + 6 digits + "FF":
 * F1 mm (mode, taken while it is not running) with BBB1F1 mm tt ll; F2 0n (start 01 / stop 00, power) with its echo, and while
 * running a BBB1F1 report every second through steps 3, 4 and 1 of 240 s each, ending in step 1
 * at 240; F3 01 (moisture) with BBB1F3 ww oo; F4 gggg tttt (parameters) with its echo.
 * Its seconds run on the main looper's clock.
 */
public class MaskStandIn {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int STEP_SECONDS = 240;
    /** Advertising data: the complete local name "Facial_mask" */
    static final byte[] ADVERTISEMENT = {12, 0x09, 'F', 'a', 'c', 'i', 'a', 'l', '_', 'm', 'a', 's', 'k'};

    public final BluetoothDevice device;
    /** Every frame the app wrote, in hex. */
    public final List<String> received = new ArrayList<>();
    /** The stand-in's own skin reading, in percent. */
    public int water = 52, oil = 30;
    public int mode = 3, seconds, level = 5;
    public boolean running;
    /** False: the next connection attempt fails. */
    public boolean connectable = true;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            seconds++;
            if (seconds > STEP_SECONDS && mode != 1) {
                mode = mode == 3 ? 4 : 1;
                seconds = 1;
            }
            report();
            if (mode == 1 && seconds >= STEP_SECONDS) {
                running = false;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MaskStandIn(String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("Facial_mask");
        shadowOf(device).setGattConnectionInterceptor(this::connect);
    }

    /** Lets the next scan find the mask. */
    public void advertise() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISEMENT), -50, 0L));
    }

    private void connect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(WRITE)) {
                    answer(hex(c.getValue()));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        handler.post(() -> shadowOf(device).simulateGattConnectionChange(connectable ? BluetoothGatt.GATT_SUCCESS : 133,
                connectable ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
    }

    /** The link drops. */
    public void disconnect() {
        running = false;
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void answer(String frame) {
        received.add(frame);
        String tag = frame.substring(4, 6);
        int first = Integer.parseInt(frame.substring(6, 8), 16);
        switch (tag) {
            case "F1":
                if (!running) {
                    mode = first;
                    seconds = 0;
                }
                report();
                break;
            case "F2":
                notify(frame);
                boolean start = first == 1;
                if (start && !running) {
                    if (mode == 1 && seconds >= STEP_SECONDS) {
                        mode = 3;
                        seconds = 0;
                    }
                    handler.removeCallbacks(tick);
                    handler.postDelayed(tick, 1000);
                }
                running = start;
                break;
            case "F3":
                notify(String.format("BBB1F3%02X%02X", water, oil));
                break;
            case "F4":
                level = Integer.parseInt(frame.substring(6, 10), 16);
                notify(frame);
                break;
        }
    }

    private void report() {
        notify(String.format("BBB1F1%02X%02X%02X", mode, seconds, level));
    }

    /** The mask sends a packet (hex) on its notify characteristic. */
    public void notify(String hex) {
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
