/*
 * Drives the BLE library against a simulated mask that advertises, connects, answers commands and
 * reports while it runs. Before each test the mask is scanned by name, connected by address and
 * given a data listener. The tests then send commands through the device object and check two
 * things: the frames the mask received, and what came back through the reply, real-time and report
 * callbacks. Scan results, connection states and mode reports collect in lists that are read after
 * the main looper's clock is advanced, so the timing checks depend on idleFor steps rather than on
 * wall time.
 */
package com.vellenia.SHMask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.MaskDevice;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.MaskStandIn;

/** Scan, connect, notifications, framed commands and their replies, disconnect. */
public class BleLibraryTest extends AppTest {
    private MaskStandIn mask;
    private final List<BluetoothDevice> scanned = new ArrayList<>();
    /**
     * One entry per ConnectionSucceed call: true for the connect in setup, false when the mask
     * later drops the link.
     */
    private final List<Boolean> connections = new ArrayList<>();
    /**
     * Set by ConnectionSucceed, and the object every test sends its commands through.
     */
    private MaskDevice device;
    /**
     * Each entry is {currentMode, level, time} from one getData call.
     */
    private final List<int[]> reports = new ArrayList<>();

    /** Replies to one command, and "complete" when receiveComplete comes. */
    private static class Replies extends ArrayList<Object> implements AnalyticDataInterface.ReturnDataInterface<Object> {
        @Override
        public void returnValue(Object data) {
            add(data);
        }

        @Override
        public void receiveComplete() {
            add("complete");
        }
    }

    /**
     * Ends by advancing the clock a second, so each test starts after that second has passed.
     */
    @Before
    public void connect() {
        mask = new MaskStandIn("AA:BB:CC:DD:EE:FF");
        mask.advertise();
        ((MvpApp) app).setConnectedBack(new MvpApp.ConnectedBack() {
            @Override
            public void getScanDevice(BluetoothDevice d) {
                scanned.add(d);
            }

            @Override
            public void ConnectionSucceed(MaskDevice maskDevice, boolean isconnent) {
                device = maskDevice;
                connections.add(isconnent);
            }
        });
        // The scan matches the mask's advertised name, and the wait holds until the first result
        // arrives.
        BleManager.getInstance(app).scanDevice(new String[]{MaskDevice.DEVICE_NAME});
        waitFor(() -> !scanned.isEmpty());
        assertEquals("AA:BB:CC:DD:EE:FF", scanned.get(0).getAddress());
        BleManager.getInstance(app).connectDevice(scanned.get(0).getAddress());
        waitFor(() -> !connections.isEmpty());
        assertTrue(connections.get(0));
        device.setOnDataBlackListening(new MaskDevice.OnDataBlackListening() {
            @Override
            public void OnDataSynchronousBlack() {
            }

            @Override
            public void getData(int currentMode, int level, int time) {
                reports.add(new int[]{currentMode, level, time});
            }
        });
        idleFor(1000);
    }

    @Test
    public void commandsReachTheMaskAndRepliesComeBack() {
        // The notify characteristic's first descriptor must hold the enable-notification value, so
        // connecting switched notifications on.
        BluetoothGattDescriptor cccd = device.getBluetoothGatt().getService(UUID.fromString(device.getServiceUUID()))
                .getCharacteristic(UUID.fromString(device.getNotifyUUID())).getDescriptors().get(0);
        assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0], cccd.getValue()[0]);

        Replies moisture = new Replies();
        device.moistureCheck(moisture);
        waitFor(() -> !moisture.isEmpty());
        assertEquals("BBB1F3341E", moisture.get(0));
        // The completion timing: at 999 ms only the reply is listed, and one more millisecond adds
        // "complete".
        idleFor(999);
        assertEquals(1, moisture.size());
        idleFor(1);
        assertEquals("complete", moisture.get(1));

        // Four commands are sent back to back with fresh reply lists; 10 ms later the mask has all
        // five frames, in the order they were sent.
        device.SetMode(4, 12, 5, new Replies());
        device.adjustmentParameter("A", "1E", new Replies());
        device.startOrStopWork(0, new Replies());
        device.openingOrLight("1", new Replies());
        idleFor(10);
        // The mode report after SetMode(4, 12, 5) gives mode 4, level 5 and time 0.
        assertEquals(List.of(4, 5, 0), List.of(reports.get(0)[0], reports.get(0)[1], reports.get(0)[2]));
        // The moisture check comes first. SetMode(4, ...) arrives as F1 with 04, and
        // adjustmentParameter("A", "1E") as F4 with 0A and 1E. startOrStopWork(0) and
        // openingOrLight("1") send the same frame.
        assertEquals(List.of("AAA2F3010000FF", "AAA2F1040000FF", "AAA2F4000A001EFF", "AAA2F2000000FF", "AAA2F2000000FF"),
                mask.received);

        // When the mask drops the link from its side, the result is a second ConnectionSucceed
        // call with false.
        mask.disconnect();
        waitFor(() -> connections.size() == 2);
        assertFalse(connections.get(1));
    }

    /**
     * A reply is handed on only when it starts with the command's top string: the running mask's
     * BBB1 report, inside the command's second, is not one, nor is a packet shorter than it.
     */
    @Test
    public void repliesAreMatchedByPrefix() {
        device.startOrStopWork(1, null);
        idleFor(500);
        Replies parameters = new Replies();
        device.adjustmentParameter("A", "1E", parameters);
        // This lands inside the command's one-second window, alongside the running mask's own
        // reports.
        mask.notify("AA");
        // At 999 ms the list holds only the echoed frame; the two unmatched kinds of packet were
        // not added.
        idleFor(999);
        assertTrue(mask.running);
        assertEquals(List.of("AAA2F4000A001EFF"), parameters);
        // Completion is listed after two more seconds.
        idleFor(2000);
        assertEquals(List.of("AAA2F4000A001EFF", "complete"), parameters);
    }

    @Test
    public void realTimeGetsEveryPacketUntilStopped() {
        List<String> packets = new ArrayList<>();
        // 1000 is the time-sync interval; the hex string of each packet goes to packets.
        device.startRealTime(1000, packets::add);
        assertTrue(device.isTimerRunning());
        device.startOrStopWork(1, null);
        idleFor(2000);
        // In two seconds the feed gets the start-work echo and then two reports from the running
        // mask.
        assertEquals(List.of("AAA2F2010000FF", "BBB1F1030105", "BBB1F1030205"), packets);
        device.stopRealTime();
        assertFalse(device.isTimerRunning());
        // Once stopped, two more seconds bring no further packets.
        idleFor(2000);
        assertEquals(3, packets.size());
    }
}
