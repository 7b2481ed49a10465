package com.zalradex.pikkulab.cfg;

import com.zalradex.pikkulab.db.Devices;
import com.zalradex.pikkulab.db.SessionProfile;

/**
 * Valores de configuración por defecto / factory default configuration values for the database
 * rows: the Devices row with its four empty slots and a new session profile.
 */
public final class CfgVals {

    private CfgVals() {
    }

    /**
     * The one Devices row with the four slots empty ("-"). Not inserted: the id stays null.
     */
    public static Devices createDefaultDevices() {
        Devices devices = new Devices();
        devices.setMac1("-");
        devices.setMac2("-");
        devices.setMac3("-");
        devices.setMac4("-");
        return devices;
    }

    /**
     * A new profile named name, not inserted (the id stays null): the four devices enabled with
     * all their sensors (accel X/Y/Z 0x07, gyro X/Y/Z 0x38, magnet 0x40), ±4 g and ±1000 º/s,
     * the first frequency, and free capture (type 1) with time 5 s, 3 intervals and a 10 s gap.
     */
    public static SessionProfile createDefaultProfile(String name) {
        SessionProfile profile = new SessionProfile();
        profile.setName_prf(name);
        // Dispositivos / devices
        profile.setEnable_dev1(true);
        profile.setEnable_dev2(true);
        profile.setEnable_dev3(true);
        profile.setEnable_dev4(true);
        // Sensores / sensors
        profile.setSensor_acel_dev1(0x07);
        profile.setSensor_acel_dev2(0x07);
        profile.setSensor_acel_dev3(0x07);
        profile.setSensor_acel_dev4(0x07);
        profile.setSensor_gyro_dev1(0x38);
        profile.setSensor_gyro_dev2(0x38);
        profile.setSensor_gyro_dev3(0x38);
        profile.setSensor_gyro_dev4(0x38);
        profile.setSensor_magnet_dev1(0x40);
        profile.setSensor_magnet_dev2(0x40);
        profile.setSensor_magnet_dev3(0x40);
        profile.setSensor_magnet_dev4(0x40);
        // Escalas / ranges
        profile.setSensor_acel_config(0x08);
        profile.setSensor_gyro_config(0x10);
        // Frecuencia / frequency
        profile.setParameter_type(0);
        // Captura / capture
        profile.setCapture_type(1);
        profile.setCapture_time(5);
        profile.setCapture_intervals(3);
        profile.setCapture_gap(10);
        return profile;
    }
}
