package com.zalradex.pikkulab.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Pikku sensor device: a BLE motion sensor (accelerometer, gyroscope,
 * magnetometer) served through Robolectric's Bluetooth shadows.
 *
 * Each stand-in advertises the ff30 service (service data: its software version) every 200 ms
 * while switched on and not connected, so a running LE scan finds it; it accepts a GATT connection
 * and serves ff30 with:
 *   ff31 R  software version        ff32 W  enabled channels {acc, gyro, mag}
 *   ff33 W  ranges {accFS, gyroFS}  ff34 W  period {ms lo, ms hi, filters}
 *   ff35 W+N mode write (0 stop, 1 stream) / battery notify {0, adc lo, adc hi}
 *   ff36 R  battery adc             ff37 N  config (nothing sent)
 *   ff38 N  data {n lo, n hi, int16 LE per enabled channel}       ff3d W counter {4 bytes BE}
 * While streaming it notifies ff38 at the configured period, with a sample number rising by one
 * a packet, carrying a simulated swing of the sensor (gravity turning in the Y-Z plane, the turn
 * rate on gyro x, a magnetic field turning with it) in the configured ranges, and a leg's step in
 * the X-Y plane (rate on gyro z) at the same frequency and phase. It reports its
 * slowly draining battery on ff35 every 10 s once that notification is on. Everything runs on the
 * main looper (postDelayed), so a test advances it with
 * shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); no runToEndOfTasks(), since an
 * advertising or streaming sensor always has a task ahead.
 */
public class PikkuSensors {

    static final String BASE_UUID = "0000XXXX-0000-1000-8000-00805f9b34fb";
    static final int VERSION = 3;
    static final long BATTERY_PERIOD_MS = 10000;
    static final long ADVERTISING_MS = 200;

    private static final Map<String, Sensor> sensors = new LinkedHashMap<>();

    static UUID uuid(String shortId) {
        return UUID.fromString(BASE_UUID.replace("XXXX", shortId));
    }

    /**
     * Enables the Bluetooth adapter and makes up to four stand-in sensors with these MACs
     * discoverable (LE scan) and connectable. Any earlier installation is dropped.
     */
    public static List<Sensor> install(Context ctx, String... macs) {
        for (Sensor s : sensors.values()) {
            s.stop();
            s.handler.removeCallbacks(s.advertise);
        }
        sensors.clear();
        BluetoothAdapter adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<Sensor> list = new ArrayList<>();
        for (String mac : macs) {
            if (list.size() == 4) break;
            Sensor s = new Sensor(adapter, adapter.getRemoteDevice(mac.trim()), list.size() + 1);
            sensors.put(s.getMac(), s);
            list.add(s);
        }
        return list;
    }

    /** The installed stand-in with this MAC, or null. */
    public static Sensor get(String mac) {
        return sensors.get(mac);
    }

    /** One stand-in Pikku sensor. */
    public static class Sensor {
        private final BluetoothAdapter adapter;
        private final BluetoothDevice device;
        private final int index;
        private final Handler handler = new Handler(Looper.getMainLooper());

        private BluetoothGatt gatt;
        private BluetoothGattCallback appCallback;
        private boolean connected = false;
        private boolean switchedOn = true;

        // Estado aplicado por las órdenes / state set by the orders
        private int channels = 0x7f;
        private int accFS = 0, gyroFS = 0;
        private int periodMs = 50;
        private boolean streaming = false;
        private int counter = 0;
        private int batteryAdc;
        private double swingCentre = 0, swingAmplitude, swingHz = 0.5;

        Sensor(BluetoothAdapter adapter, BluetoothDevice device, int index) {
            this.adapter = adapter;
            this.device = device;
            this.swingAmplitude = 20 + 5 * index;
            this.index = index;
            this.batteryAdc = 1405 - 5 * index;
            shadowOf(device).setName("Pikku" + index);
            shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
            handler.postDelayed(advertise, ADVERTISING_MS);
        }

        public String getMac() {
            return device.getAddress();
        }

        public boolean isConnected() {
            return linkUp();
        }

        public boolean isStreaming() {
            return linkUp() && streaming;
        }

        public int getPeriodMs() {
            return periodMs;
        }

        /** The sample number of the last packet sent. */
        public int getCount() {
            return counter;
        }

        /**
         * Switches the sensor off (the link drops, connection attempts fail) or on again (the
         * app's next connection attempt succeeds).
         */
        public void setSwitchedOn(boolean on) {
            switchedOn = on;
            if (!on && connected) {
                stop();
                final BluetoothGatt g = gatt;
                appCallback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        }

        /**
         * The swing it simulates: inclination th = centre + amplitude * sin(2 pi hz t + index), in
         * degrees (default 0, 20 + 5 * index, 0.5 Hz); gyro x carries th's rate. The step in the X-Y
         * plane, phi = (15 + 5 * index) * sin(2 pi hz t + index), keeps its amplitude.
         */
        public void setSwing(double centreDeg, double amplitudeDeg, double hz) {
            swingCentre = centreDeg;
            swingAmplitude = amplitudeDeg;
            swingHz = hz;
        }

        /** While on and not connected it advertises: every running LE scan that matches sees it. */
        private final Runnable advertise = new Runnable() {
            @Override
            public void run() {
                if (switchedOn && !linkUp() && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
                    ScanResult result = advertisement();
                    for (ShadowBluetoothLeScanner.ScanParams scan
                            : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
                        if (scan.scanCallback() == null) continue;
                        boolean match = scan.scanFilters() == null || scan.scanFilters().isEmpty();
                        if (!match) {
                            for (ScanFilter f : scan.scanFilters()) match |= f.matches(result);
                        }
                        if (match) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                handler.postDelayed(this, ADVERTISING_MS);
            }
        };

        ScanResult advertisement() {
            byte[] name = ("Pikku" + index).getBytes();
            byte[] adv = new byte[3 + 4 + 5 + 2 + name.length];
            int p = 0;
            for (byte b : new byte[]{2, 0x01, 0x06, 3, 0x03, 0x30, (byte) 0xff, 4, 0x16, 0x30, (byte) 0xff, VERSION,
                    (byte) (name.length + 1), 0x09}) adv[p++] = b;
            System.arraycopy(name, 0, adv, p, name.length);
            return new ScanResult(device, ScanRecord.parseFromBytes(adv), -50 - index, SystemClock.elapsedRealtimeNanos());
        }

        private BluetoothGattService service() {
            BluetoothGattService svc = new BluetoothGattService(uuid("ff30"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            int r = BluetoothGattCharacteristic.PROPERTY_READ, w = BluetoothGattCharacteristic.PROPERTY_WRITE,
                    n = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            String[] ids = {"ff31", "ff32", "ff33", "ff34", "ff35", "ff36", "ff37", "ff38", "ff3d"};
            int[] props = {r, w, w, w, w | n, r, n, n, w};
            for (int i = 0; i < ids.length; i++) {
                BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(ids[i]), props[i],
                        (props[i] & r) != 0 ? BluetoothGattCharacteristic.PERMISSION_READ : BluetoothGattCharacteristic.PERMISSION_WRITE);
                if ((props[i] & n) != 0) {
                    ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
                svc.addCharacteristic(ch);
            }
            svc.getCharacteristic(uuid("ff31")).setValue(new byte[]{VERSION});
            svc.getCharacteristic(uuid("ff36")).setValue(new byte[]{(byte) batteryAdc, (byte) (batteryAdc >> 8)});
            return svc;
        }

        /** The app called connectGatt: serve the table and accept the link once the call returned. */
        private void onNewGatt(BluetoothGatt g) {
            stop();
            gatt = g;
            appCallback = shadowOf(g).getGattCallback();
            shadowOf(g).addDiscoverableService(service());
            shadowOf(g).setGattCallback(new Link(g, appCallback));
            handler.post(() -> {
                if (gatt == g && !shadowOf(g).isClosed()) shadowOf(g).notifyConnection(getMac());
            });
        }

        /** Sits between the GATT and the app's callback: the sensor's side of the link. */
        private class Link extends BluetoothGattCallback {
            private final BluetoothGatt g;
            private final BluetoothGattCallback app;

            Link(BluetoothGatt g, BluetoothGattCallback app) {
                this.g = g;
                this.app = app;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int newState) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // e.g. the app's reconnection timer: the radio answers on the main looper
                    handler.post(() -> onConnectionStateChange(gt, status, newState));
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && !switchedOn) {
                    app.onConnectionStateChange(gt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) stop();
                app.onConnectionStateChange(gt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                app.onServicesDiscovered(gt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic ch, int status) {
                applyWrite(ch.getUuid(), ch.getValue());
                app.onCharacteristicWrite(gt, ch, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                if (d.getCharacteristic().getUuid().equals(uuid("ff35"))
                        && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    handler.removeCallbacks(battery);
                    handler.postDelayed(battery, 100);
                }
                app.onDescriptorWrite(gt, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gt, BluetoothGattCharacteristic ch, int status) {
                app.onCharacteristicRead(gt, ch, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gt, BluetoothGattCharacteristic ch, byte[] value, int status) {
                app.onCharacteristicRead(gt, ch, value, status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt gt, int txPhy, int rxPhy, int status) {
                app.onPhyUpdate(gt, txPhy, rxPhy, status);
            }

            @Override
            public void onPhyRead(BluetoothGatt gt, int txPhy, int rxPhy, int status) {
                app.onPhyRead(gt, txPhy, rxPhy, status);
            }
        }

        /** The firmware's handling of a written characteristic. */
        private void applyWrite(UUID id, byte[] v) {
            if (v == null) return;
            if (id.equals(uuid("ff32")) && v.length >= 3) {
                channels = (v[0] | v[1] | v[2]) & 0x7f;
            } else if (id.equals(uuid("ff33")) && v.length >= 2) {
                accFS = v[0] & 0xff;
                gyroFS = v[1] & 0xff;
            } else if (id.equals(uuid("ff34")) && v.length >= 2) {
                int p = (v[0] & 0xff) | (v[1] & 0xff) << 8;
                if (p > 0) periodMs = p;
            } else if (id.equals(uuid("ff35")) && v.length >= 1) {
                streaming = v[0] != 0;
                handler.removeCallbacks(stream);
                if (streaming) handler.postDelayed(stream, periodMs);
            } else if (id.equals(uuid("ff3d")) && v.length >= 4) {
                counter = (v[0] & 0xff) << 24 | (v[1] & 0xff) << 16 | (v[2] & 0xff) << 8 | (v[3] & 0xff);
            }
        }

        private boolean linkUp() {
            if (connected && gatt != null && shadowOf(gatt).isClosed()) {
                // the app closed its GATT: the link is gone
                stop();
            }
            return connected;
        }

        private final Runnable stream = new Runnable() {
            @Override
            public void run() {
                if (!linkUp() || !streaming) return;
                counter++;
                send("ff38", packet(counter, SystemClock.uptimeMillis() / 1000.0));
                handler.postDelayed(this, periodMs);
            }
        };

        private final Runnable battery = new Runnable() {
            @Override
            public void run() {
                if (!linkUp()) return;
                send("ff35", new byte[]{0, (byte) batteryAdc, (byte) (batteryAdc >> 8)});
                if (batteryAdc > 1100) batteryAdc--;
                handler.postDelayed(this, BATTERY_PERIOD_MS);
            }
        };

        private void send(String shortId, byte[] value) {
            BluetoothGattCharacteristic ch = gatt.getService(uuid("ff30")).getCharacteristic(uuid(shortId));
            ch.setValue(value);
            appCallback.onCharacteristicChanged(gatt, ch);
        }

        /** One ff38 packet: the simulated swing at time t (s), in the configured ranges. */
        byte[] packet(int n, double t) {
            double amp = Math.toRadians(swingAmplitude), w = 2 * Math.PI * swingHz;
            double th = Math.toRadians(swingCentre) + amp * Math.sin(w * t + index);
            double rate = Math.toDegrees(amp * w * Math.cos(w * t + index));
            // Paso de la pierna en X-Y / the leg's step in X-Y: turned by phi about Z, then by th about X
            double step = Math.toRadians(15 + 5 * index), phi = step * Math.sin(w * t + index);
            double my = 0.40 * Math.cos(phi) - 0.30 * Math.sin(phi);
            double[] values = {
                    Math.sin(phi), Math.cos(phi) * Math.cos(th), Math.cos(phi) * Math.sin(th),   // g
                    rate, 0.5 * Math.sin(t), Math.toDegrees(step * w * Math.cos(w * t + index)), // deg/s
                    0.30 * Math.cos(phi) + 0.40 * Math.sin(phi), my * Math.cos(th) - 0.2 * Math.sin(th),
                    my * Math.sin(th) + 0.2 * Math.cos(th)};
            double accLsb = 32768.0 / (2 << ((accFS >> 3) & 3));
            double gyroLsb = 32768.0 / (250 << ((gyroFS >> 3) & 3));
            byte[] out = new byte[2 + 2 * Integer.bitCount(channels & 0x3f) + ((channels & 0x40) != 0 ? 6 : 0)];
            out[0] = (byte) n;
            out[1] = (byte) (n >> 8);
            int p = 2;
            for (int ch = 0; ch < 9; ch++) {
                boolean on = ch < 6 ? (channels & (1 << ch)) != 0 : (channels & 0x40) != 0;
                if (!on) continue;
                double lsb = ch < 3 ? accLsb : ch < 6 ? gyroLsb : 16384.0;
                int raw = (int) Math.max(-32768, Math.min(32767, Math.round(values[ch] * lsb)));
                out[p++] = (byte) raw;
                out[p++] = (byte) (raw >> 8);
            }
            return out;
        }

        void stop() {
            connected = false;
            streaming = false;
            handler.removeCallbacks(stream);
            handler.removeCallbacks(battery);
        }
    }
}
