package com.zalradex.pikkulab.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acceso al adaptador Bluetooth del sistema y búsqueda (escaneo LE) de sensores Pikku.
 * Access to the system Bluetooth adapter and LE scan for Pikku sensors: a Pikku advertises the
 * ff30 service, with its software version in the first byte of that service's data.
 */
public class BleAdapter {
    public final static String SCAN_STARTED = "SCAN_STARTED";
    public final static String SCAN_FINISHED = "SCAN_FINISHED";
    public final static String DEVICE_CLICK = "DEVICE_CLICK";

    // Duración de cada escaneo / length of each scan
    private final static long SCAN_PERIOD = 10000;
    private final static ParcelUuid PIKKU_SERVICE = ParcelUuid.fromString("0000ff30-0000-1000-8000-00805f9b34fb");

    private String TAG = "BleAdapter";
    private Context _context;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mLeScanner;
    private Handler mHandler;
    private boolean scanning = false;
    // Pikkus ya avisados en este escaneo / Pikkus already reported in this scan
    private Set<String> found = new HashSet<String>();

    public BleAdapter() {
    }

    public void initialize(Context context) throws Exception {
        _context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
            throw new Exception("Bluetooth not available");
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Bluetooth disponible y encendido / Bluetooth present and on.
     */
    public boolean checkBluetooth() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Escaneo LE de SCAN_PERIOD ms: SCAN_STARTED, un DEVICE_CLICK por Pikku encontrado (una vez) y
     * SCAN_FINISHED al terminar. A finite LE scan with its broadcasts.
     */
    public void scanAllDevices() throws Exception {
        if (!checkBluetooth())
            throw new Exception("Bluetooth not enabled");
        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mLeScanner == null)
            throw new Exception("LE scanner not available");
        if (scanning)
            cancelScan();

        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(new ScanFilter.Builder().setServiceUuid(PIKKU_SERVICE).build());
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        scanning = true;
        found.clear();
        sendBroadcast(new Intent(SCAN_STARTED));
        mHandler.postDelayed(stopScanRunnable, SCAN_PERIOD);
        mLeScanner.startScan(filters, settings, scanCallback);
    }

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            sendBroadcast(new Intent(SCAN_FINISHED));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            if (record == null || record.getServiceUuids() == null || !record.getServiceUuids().contains(PIKKU_SERVICE)
                    || !found.add(result.getDevice().getAddress()))
                return;
            int version = 0;
            byte[] data = record.getServiceData(PIKKU_SERVICE);
            if (data != null && data.length > 0)
                version = data[0] & 0xff;
            Log.d(TAG, "Pikku found: " + result.getDevice().getAddress() + " v." + version);
            Intent intent = new Intent(DEVICE_CLICK);
            intent.putExtra("mac", result.getDevice().getAddress());
            intent.putExtra("version", version);
            sendBroadcast(intent);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // SCAN_FINISHED llega igualmente al acabar el periodo / SCAN_FINISHED still comes at
            // the end of the period, so a failing scan is not restarted at once.
            Log.w(TAG, "Scan failed: " + errorCode);
            scanning = false;
        }
    };

    private void stopScan() {
        if (scanning && mLeScanner != null && checkBluetooth()) {
            try {
                mLeScanner.stopScan(scanCallback);
            } catch (Exception e) {
                Log.w(TAG, "stopScan", e);
            }
        }
        scanning = false;
    }

    /**
     * Detiene el escaneo en curso sin avisar de su fin / stops a running scan, with no SCAN_FINISHED.
     */
    public void cancelScan() {
        if (mHandler != null)
            mHandler.removeCallbacks(stopScanRunnable);
        stopScan();
    }

    public void turnOffBlueAdapter() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.disable();
    }

    /**
     * Libera el adaptador y detiene el escaneo / releases the adapter and stops the scan.
     */
    @Override
    public void finalize() throws Throwable {
        cancelScan();
        mLeScanner = null;
        mBluetoothAdapter = null;
        super.finalize();
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }
}
