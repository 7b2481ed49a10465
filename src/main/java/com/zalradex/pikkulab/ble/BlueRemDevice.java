/*
 * Manages one BLE sensor peripheral through Android's GATT client: it connects, subscribes to
 * notifications, sends a sequence of configuration writes, and turns notifications and reads into
 * local broadcasts tagged with this instance's number. connect starts the chain. Once services are
 * discovered, the callback marks the link usable, raises connection priority, enables
 * notifications on three characteristics and starts cfgMPU. cfgMPU and onCharacteristicWrite then
 * alternate, one pending order per write, until the orders run out (BLE_READY) or errors stop the
 * run (BLE_ERROR). Data notifications go to the SensorDevice and optionally the SensorManager,
 * while battery readings pass through a lookup table and a short moving average.
 */
package com.zalradex.pikkulab.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.sns.SensorDevice;
import com.zalradex.pikkulab.sns.SensorManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BlueRemDevice {
    /**
     * Local broadcast actions. All but BLE_READ carry the instance number in the "device" extra.
     * BLE_READ is sent after the ff31 read with data 0x31. BLE_STATUS and BLE_READ_POW carry the
     * smoothed battery percentage. BLE_DISC goes out on close, on a dropped link and on failed
     * service discovery.
     */
    public final static String BLE_READ = "PIKKU_BLE_READ";
    public final static String BLE_READY = "PIKKU_BLE_READY";
    public final static String BLE_PHY = "PIKKU_BLE_PHY";
    public final static String BLE_DISC = "PIKKU_BLE_DISC";
    public final static String BLE_ERROR = "PIKKU_BLE_ERROR";
    public final static String BLE_STATUS = "PIKKU_BLE_STATUS";
    public final static String BLE_READ_POW = "PIKKU_BLE_READ_POW";

    /**
     * Identifies this device in every broadcast's "device" extra and in log prefixes, and is used
     * when creating the SensorDevice and registering with the SensorManager.
     */
    private int number = 1;

    /**
     * Total failed writes in one configuration run after which cfgMPU gives up; a successful write
     * does not reset the count.
     */
    private static int TH_ERRORS = 5;
    /**
     * Number of entries in each of powerAdc and powerPerc; both tables hold 21 values, so the
     * lookup in setPowerVal indexes them in step.
     */
    private final static int NINTERVALS_ADC=21;
    /**
     * Window size of the battery moving average kept in avgBat.
     */
    private final static int NSAMPLES_AVG_BATT = 3;
    /**
     * True while a configuration run is in progress; onCharacteristicWrite calls cfgMPU again only
     * while it is set, and a disconnect clears it.
     */
    private boolean process_setting_up = false;

    private String TAG = "BlueRem";
    private SensorDevice sensorDevice;

    private Calendar last_update;
    private BluetoothDevice _device = null;
    private Context _context;
    private String Name;

    /**
     * The last three or fewer percentages from setPowerVal, oldest first.
     */
    List<Integer> avgBat = new ArrayList<Integer>();

    /**
     * Short UUID of the service that holds every characteristic used here, expanded through
     * BaseUUID.
     */
    private String uuid = "ff30";
    /**
     * Last raw reading accepted by setPowerVal; an equal reading is skipped, so repeats do not add
     * weight to the average.
     */
    private int last_adc_bat = 0;
    private int last_sample = 0;
    private int rssi;
    /**
     * Smoothed battery percentage written by setPowerVal, always a multiple of 5.
     */
    public int battery;
    public boolean closeBGatt=false;
    private int swVersion;
    private boolean highPriority = false;
    private boolean postProcessValues = false;


    /**
     * Outcome of the last configuration run: set true when a run starts or completes, false when
     * cfgMPU aborts it.
     */
    public boolean cfg_ok = true;
    /**
     * Failed write callbacks in the current configuration run, compared against TH_ERRORS.
     */
    private int writing_errors = 0;

    private SensorManager sensorManager;

    /**
     * Last characteristic returned by a successful read.
     */
    public BluetoothGattCharacteristic Characteristic;

    /**
     * last_update is stamped once here; within this class it is afterwards only read, by
     * getLast_update.
     */
    public BlueRemDevice(int number) {
        this.number=number;
        sensorDevice = new SensorDevice(this.number);
        last_update = Calendar.getInstance();
    }

    /**
     * Must run before any ff38 notification arrives while postProcessValues is on, because mngOper
     * then calls processData on this manager.
     */
    public void registerSensorManager(SensorManager sensorManager) {
        this.sensorManager=sensorManager;
        this.sensorManager.init(number,sensorDevice);
    }

    public SensorDevice getSensorDevice() {
        return sensorDevice;
    }

    public void setPostProcessValues(boolean postProcessValues) {
        this.postProcessValues = postProcessValues;
    }

    /*
     * Función para indicar si almacena valores en la lista circular.
     */
    public void setStoreInCircularBuffer(int device,boolean storeInCircularBuffer) {
        sensorDevice.storeInCircularBuffer = storeInCircularBuffer;
    }

    /*
     * Función para indicar si almacena valores en la lista.
     */
    public void setStoreInSampleList(boolean storeInSampleList) {
        sensorDevice.storeInSampleList = storeInSampleList;
        // last_nsample is zeroed on every call, whether the flag is turned on or off.
        sensorDevice.last_nsample = 0;
    }

    /*
     * Función para configurar máxima velocidad de transmisión.
     */
    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }



    /*
     * Función para obtener el último valor recibido.
     */
    public long getLast_update() {
        // Whole seconds since the epoch, truncated from the Calendar's milliseconds.
        return last_update.getTimeInMillis()/1000;
    }


    /*
     * Función para obtener la versión de software.
     */
    public int getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(int swVersion) {
        this.swVersion = swVersion;
    }

    public void initDevice(BluetoothDevice _device) {
        // Clearing _connected lets connect be called for this device, since connect throws while
        // it is true.
        this._device = _device;
        this._connected = false;
    }

    public void initContextDevice(Context _context) {
        this._context = _context;
    }

    /**
     * Tells listeners the device is gone before releasing the GATT. After this, reconnect does
     * nothing and a new connect is needed.
     */
    public void close() {
        Log.i(TAG, "n:" + number +  " ********* Close BlueRemDevice");
        Intent intent = new Intent(BLE_DISC);
        intent.putExtra("device", number);
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close(); // Borramos la instancia del GATT
            mBluetoothGatt = null; // Borramos el GATT
        }
    }

    public void requestPriority(int priority) {
        // Needs a GATT object from connect that close has not released.
        mBluetoothGatt.requestConnectionPriority(priority);
    }

    /**
     * Routes notifications by the characteristic's short UUID: ff37 is ignored, ff38 payloads go
     * to the SensorDevice, and ff35 carries a battery reading in byte 1 (low) and byte 2 (high).
     */
    private void mngOper(BluetoothGattCharacteristic characteristic, String action) {

        if (!characteristic.getUuid().toString().contains("ff37")) {
            if(characteristic.getUuid().toString().contains("ff38")){
                sensorDevice.receiveData(characteristic.getValue());

                if (postProcessValues)
                    sensorManager.processData(number);
            }
            else if (characteristic.getUuid().toString().contains("ff35")) {
                // Example: bytes 1 and 2 of 0x6A and 0x05 give 0x056A = 1386, which setPowerVal
                // maps to 85 percent before averaging.
                setPowerVal((characteristic.getValue()[2] & 0xff) << 8 | (characteristic.getValue()[1] & 0xff));
                Log.d(TAG, "n:" + number +  " Battery:" + battery);
                // The broadcast carries the averaged battery value, which stays unchanged when
                // setPowerVal skipped the reading.
                Intent intent = new Intent(BLE_STATUS);
                intent.putExtra("batt", battery);
                intent.putExtra("device", number);
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Connect to a service on the device.
     *
     */
    public void connect() throws Exception {
        Log.d("blueRemDevice", "n:" + number +  " Connecting MAC::" + _device.getAddress() + " UUID" + uuid);
        // _connected is true from service discovery until a disconnect, so only a fresh instance
        // or one reset by initDevice may connect.
        if (_connected)
            throw new Exception("You must initialize BlueRemDevice before connecting");

        // autoConnect false asks for a direct connection attempt. Progress arrives through
        // mGattCallback, starting with onConnectionStateChange.
        mBluetoothGatt = _device.connectGatt(this._context, false, mGattCallback);
        closeBGatt=false;
    }

    public void reconnect() {
        // Reuses the existing GATT object, so this works only after connect and before close, and
        // only while the link is down.
        if (mBluetoothGatt != null && !_connected) {
            Log.d("BT RECONNECT", "n:" + number +  " device: " + _device + " /UUID: " + uuid);
            mBluetoothGatt.connect();
        }
    }


    /**
     * Disconnects an existing connection or cancels a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // _connected turns true only after service discovery, so a link that is still discovering
        // services is not cut here.
        if (mBluetoothGatt != null && _connected) {
            Log.d("BT DISC", "n:" + number +  " device: " + _device + " /UUID: " + uuid);
            mBluetoothGatt.disconnect();
        }
    }

    public Boolean isConnected() {
        return _connected;
    }

    /*
    * Callbacks de BlueGattCallback
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /*
         * Send an enable command to each data characteristic
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // The link is marked connected here rather than on STATE_CONNECTED, because
            // enableNotification and writeChar refuse to run while _connected is false. High
            // priority is requested before the subscription and configuration traffic starts.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                _connected =  true;
                mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                enableNotifications();
                cfgMPU();
            } else {
                // A failed discovery is reported as a disconnect, although the GATT object stays
                // open.
                _connected =  false;
                Intent intent = new Intent(BLE_DISC);
                intent.putExtra("device", number);
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);

                Log.w("onServicesDiscovered", "n:" + number +  " received: " + status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Discovery starts as soon as the link is up, and its result comes back in
            // onServicesDiscovered. The status argument is not checked, and states other than
            // connected and disconnected are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "n:" + number +  " Attempting to start service discovery "
                        + gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.w(TAG, "n:" + number +  " Disconnected from GATT server.");
                _connected =  false;
                // A configuration cut off by the drop starts again in full on the next connection.
                process_setting_up = false;
                sensorDevice.snsCfg.restoreList();
                // Listeners learn of the drop. The GATT object is kept, so reconnect can reuse it.
                Intent intent = new Intent(BLE_DISC);
                intent.putExtra("device", number);
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
            // Failed reads are dropped, and nothing is broadcast for them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Characteristic = characteristic;
                byte[] arrDatos = characteristic.getValue();
                String datos="";
                // Bytes are logged unsigned, in decimal.
                for (byte elemento : arrDatos) datos=datos.concat(" " + Integer.toString(elemento & 0xFF));
                Log.i("onCharacteristicRead", "n:" + number +  " " + datos);

                // SI RECIBIMOS LA VERSIÓN DEL SOFTWARE
                if (characteristic.getUuid().toString().contains("ff31")) {
                    // The version is the first byte, read unsigned.
                    int version = (characteristic.getValue()[0] & 0xFF);
                    setSwVersion(version);

                    Intent q = new Intent(BLE_READ).putExtra("data", (byte) 0x31);
                    LocalBroadcastManager.getInstance(_context).sendBroadcast(q);
                } else if (characteristic.getUuid().toString().contains("ff36")) { // SI RECIBIMOS LA POTENCIA
                    // Two bytes, low first: for example 0x6A then 0x05 gives 1386, the same scale
                    // setPowerVal uses for ff35 notifications.
                    int potencia = ((characteristic.getValue()[1] & 0xFF) << 8) | (characteristic.getValue()[0] & 0xFF);
                    setPowerVal(potencia);
                    Intent q = new Intent(BLE_READ_POW);
                    q.putExtra("device", number);
                    // data holds the smoothed battery percentage, not the raw reading.
                    q.putExtra("data",battery);
                    LocalBroadcastManager.getInstance(_context).sendBroadcast(q);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mngOper( characteristic,"onCharacteristicChanged");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful write marks the current order's result; a failed one only adds to
            // writing_errors.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] arrDatos = characteristic.getValue();
                String datos = "";
                for (byte elemento : arrDatos)
                    datos = datos.concat(" " + Integer.toHexString(elemento & 0xFF)); // hex para poder distinguir bien si son mayores/menores de 127
                Log.i("BT Write", "n:" + number +  " " + datos);
                sensorDevice.snsCfg.setOrderResult(true);
            }
            else{
                writing_errors++;
            }

            // Each write callback drives the next configuration step, so orders go out one at a
            // time, each after the previous write has completed.
            if (process_setting_up) {
                // Continuamos con la siguiente orden
                cfgMPU();
            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "Phy updated:" + txPhy + " " + rxPhy + " " + status);
            // Only a successful update is broadcast, with both PHYs and the status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(BLE_PHY);
                intent.putExtra("device", number);
                intent.putExtra("txphy", txPhy);
                intent.putExtra("rxphy", rxPhy);
                intent.putExtra("status", status );
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            // PHY reads are only logged; nothing is broadcast.
            Log.d(TAG, "Phy updated:" + txPhy + " " + rxPhy + " " + status);
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }


    };

    // Características a las que nos suscribimos
    private void enableNotifications() {
        // Subscribes to the three characteristics in turn. enableNotification does nothing unless
        // _connected is set, so this must follow successful discovery.
        String[] uuidChars = new String[3];

        uuidChars[0] = "ff37"; // Config
        uuidChars[1] = "ff38"; // Data
        uuidChars[2] = "ff35"; // Notifications

        for (String uuidChar : uuidChars) {
            enableNotification(uuidChar);
            // The pause spaces out the descriptor writes, because Android's GATT client accepts
            // one outstanding operation at a time and refuses a request issued while another is
            // busy.
            SystemClock.sleep(150);
        }
    }


    /*
    * Definición de variables para transmitir datos.
    */

    // Plantilla de UUID Bluetooth base; XXXX se sustituye por el UUID corto
    private final static String BaseUUID = "0000XXXX-0000-1000-8000-00805f9b34fb";
    /**
     * Set by connect and cleared by close; every GATT call below goes through it.
     */
    private BluetoothGatt mBluetoothGatt;
    private Boolean _connected =  false;

    /*
     * Función para leer una de las características.
     */
    public Boolean readChar(String UUIDChar) {
        // The read result arrives later in onCharacteristicRead; the return value only says
        // whether the request was started.
        if (!_connected)
            return false;
        try {
            // getService and getCharacteristic return null when the UUID is absent, and the
            // resulting exception is caught below and reported as false.
            BluetoothGattService mCustomService = mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid)));
            BluetoothGattCharacteristic mBluetoothGattChar = mCustomService.getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar)));
            return mBluetoothGatt.readCharacteristic(mBluetoothGattChar);
        } catch (Exception ex) {
            Log.e("BLUETIC", "n:" + number +  " Error reading value ", ex);
            return false;
        }
    }

    /*
     * Función para escribir en una de las características.
     */
    public Boolean writeChar(String UUIDChar,byte arr[]) {
        if (!_connected)
            return false;
        String datos=UUIDChar + " ";
        // Bytes are not masked here, so negative ones log sign-extended, for example -128 as
        // ffffff80.
        for (byte elemento : arr)  datos = datos.concat(" " + Integer.toHexString(elemento));
        Log.i("BT Writing", "n:" + number +  " " + datos);
        try {
            BluetoothGattService mCustomService = mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid)));
            BluetoothGattCharacteristic mBluetoothGattChar = mCustomService.getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar)));
            mBluetoothGattChar.setValue(arr);
            // The write is issued on the characteristic found again by the same UUIDs, and
            // completion arrives in onCharacteristicWrite.
            return mBluetoothGatt.writeCharacteristic(mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid))).getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar))));

        } catch (Exception ex) {
            Log.e("BlueRemDevice", "n:" + number +  " Error writing value ", ex);
            return false;
        }
    }


    /**
     * Enables local delivery and writes ENABLE_NOTIFICATION_VALUE to every descriptor of the
     * characteristic. It returns true even if a descriptor write is not started, and false only
     * when not connected or when a lookup fails.
     */
    public Boolean enableNotification(String UUIDChar) {
        if (!_connected)
            return false;
        try {
            mBluetoothGatt.setCharacteristicNotification(mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid))).getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar))), true);
            for (BluetoothGattDescriptor d :  mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid))).getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar))).getDescriptors()) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(d);
            }
        } catch (Exception ex) {
            Log.e("BlueRemDevice", "n:" + number +  " Error writing value ", ex);
            return false;
        }

        return true;
    }

    /**
     * Works like enableNotification, but writes DISABLE_NOTIFICATION_VALUE, with the same return
     * rules.
     */
    public Boolean disableNotification(String UUIDChar) {
        if (!_connected)
            return false;
        try {
            mBluetoothGatt.setCharacteristicNotification(mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid))).getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar))), false);
            for (BluetoothGattDescriptor d :  mBluetoothGatt.getService(UUID.fromString(BaseUUID.replace("XXXX", uuid))).getCharacteristic(UUID.fromString(BaseUUID.replace("XXXX", UUIDChar))).getDescriptors()) {
                d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(d);
            }
        } catch (Exception ex) {
            Log.e("BlueRemDevice", "n:" + number +  " Error writing value ", ex);
            return false;
        }

        return true;
    }

    /**
     * Read the current transmitter PHY and receiver PHY of the connection. The values are returned
     * in {@link BluetoothGattCallback#onPhyRead}
     */
    public void readPhy() {
        // Needs a GATT object from connect; the result arrives in onPhyRead.
        mBluetoothGatt.readPhy();
    }

    /**
     * @param phy
     *            the desired PHY for both tx and rx
     */
    public void setPreferredPhy(int phy) {
        // setPreferredPhy exists only from API 26, so older systems skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // 1 selects LE 1M, 2 selects LE 2M, 3 allows either, and 4 selects LE Coded with S8
        // coding; any other value requests nothing. The outcome arrives in onPhyUpdate.
        switch (phy) {
            case 1:
                mBluetoothGatt.setPreferredPhy(
                        BluetoothDevice.PHY_LE_1M_MASK,
                        BluetoothDevice.PHY_LE_1M_MASK,
                        BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                break;
            case 2:
                mBluetoothGatt.setPreferredPhy(
                        BluetoothDevice.PHY_LE_2M_MASK,
                        BluetoothDevice.PHY_LE_2M_MASK,
                        BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                break;
            case 3:
                mBluetoothGatt.setPreferredPhy(
                        BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK,
                        BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK,
                        BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                break;
            case 4:
                mBluetoothGatt.setPreferredPhy(
                        BluetoothDevice.PHY_LE_CODED_MASK,
                        BluetoothDevice.PHY_LE_CODED_MASK,
                        BluetoothDevice.PHY_OPTION_S8);
                break;
        }
    }


    public byte[] mac2Byte(String mac) {

        // Removes the colons and packs each pair of hex digits into one byte, first pair first:
        // "0A:1B" becomes {0x0A, 0x1B}.
        final String hexString = mac.replaceAll(":", "");
        int len = hexString.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }

        return data;
    }

    /*
        Función para convertir un vector de datos a entero.
     */
    public int convertArrByteToInt(byte[] arr) {
        // Reads the array little-endian, shifting byte i by 8*i bits: {0x34, 0x12} gives 0x1234 =
        // 4660.
        int result = 0;
        for (int i = arr.length - 1; i >= 0; i--) {
            result += (arr[i] & 0xff) << (8 * i);
        }
        return result;
    }

    public String getMac() {
        return _device.getAddress();
    }

    public BluetoothDevice get_device() {
        return _device;
    }

    /**
     * Raw battery readings in descending order, paired by index with powerPerc, which falls from
     * 100 to 0 in steps of 5.
     */
    private final static int []powerAdc={1417,1407,1396,1386,1375,1365,1354,1344,1334,1323,1313,1302,1292,1281,1271,1260,1250,1194,1180,1166,1093};
    private final static int []powerPerc={100,95,90,85,80,75,70,65,60,55,50,45,40,35,30,25,20,15,10,5,0};

    public void setPowerVal(int adc) {
        String datos="";

        // A reading of zero or below, or a repeat of the last accepted reading, leaves the average
        // and battery unchanged.
        if (adc>0 && adc!=last_adc_bat) {
            last_adc_bat = adc;
            int power = 0;
            if (adc >= powerAdc[0]) // Mayor o igual al valor máximo
                power = 100;
            else if (adc <= powerAdc[NINTERVALS_ADC-1]) // Menor o igual al valor mínimo
                power = 0;
            else {
                // Finds the first threshold below the reading and takes the percentage of the
                // entry before it. For example, 1390 is first above 1386 at index 3, so power is
                // powerPerc[2] = 90.
                for (int i = 1; i < NINTERVALS_ADC; i++) {
                    if (adc > powerAdc[i]) {
                        power = powerPerc[i - 1];
                        break;
                    }
                }
            }

            // Keeps at most NSAMPLES_AVG_BATT values by dropping the oldest.
            if (avgBat.size() >= NSAMPLES_AVG_BATT) {
                avgBat.remove(0);
            }
            avgBat.add(power);

            double bat = 0;
            for (int i = 0; i < avgBat.size(); i++) {
                datos = datos.concat(String.format("%02d ", avgBat.get(i)));
                bat += avgBat.get(i);
            }
            // Takes the integer mean, then rounds up to a multiple of 5: 90, 85 and 85 average to
            // 86 and report 90, while 90, 85 and 80 give exactly 85.
            battery = (int) (bat / avgBat.size());
            battery = (int) (Math.ceil(battery / 5.) * 5);

            Log.i("Datos AvgBat", datos);
            Log.i("calc Battery", "ADC:" + adc + " CurrentBat:" + power + " Size:" + avgBat.size() + " bateria:" + battery);
        }
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void enableDataFromMPU(byte ndis) {
        // Writes the single byte to ff35 through writeChar, then pauses 150 ms before returning.
        byte[] array = {ndis};
        writeChar("ff35", array);
        SystemClock.sleep(150);
    }

    // configuración del mpu

    public void cfgMPU() {
        Log.d(TAG, "n:" + number +  " Configuring MPU ******** ");
        // The first call of a run prepares the SensorDevice and resets the error count and
        // outcome; later calls from onCharacteristicWrite skip this step.
        if (!process_setting_up) {
            sensorDevice.setModoCaptura();
            sensorDevice.setScale();
            process_setting_up = true;
            writing_errors = 0;
            cfg_ok = true;
        }

        if (sensorDevice.snsCfg.isAnyOrderPending()) {
            // Stops once writing_errors reaches TH_ERRORS (5) or a write cannot be started. The
            // run then ends and the order list is restored, so the next configuration starts anew.
            if (writing_errors>=TH_ERRORS ||  !writeChar(sensorDevice.snsCfg.getNextOrder().getUuid(), sensorDevice.snsCfg.getNextOrder().getOrder())) {
                // Listeners receive the failure as BLE_ERROR, and cfg_ok stays false until the
                // next run starts.
                Intent intent = new Intent(BLE_ERROR);
                intent.putExtra("device", number);
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
                cfg_ok = false;
                process_setting_up = false;
                sensorDevice.snsCfg.restoreList();
            }
        } else {
            // With nothing pending, the run is complete: listeners get BLE_READY and the order
            // list is restored for the next configuration.
            process_setting_up = false;
            cfg_ok = true;
            Intent intent = new Intent(BLE_READY);
            intent.putExtra("device", number);
            LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);

            sensorDevice.snsCfg.restoreList();
        }
    }
}
