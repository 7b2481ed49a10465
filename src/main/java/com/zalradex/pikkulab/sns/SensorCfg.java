package com.zalradex.pikkulab.sns;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuración de un sensor Pikku y su lista de órdenes de configuración.
 * Configuration of a Pikku sensor and the list of orders that apply it, written one at a time by
 * BlueRemDevice.cfgMPU:
 *   ff32 {acc, gyro, mag}          canales activos / enabled channels (bits 0x01..0x40)
 *   ff33 {accFS, gyroFS}           escalas / ranges, MPU codes 0, 8, 16, 24
 *   ff34 {periodo lo, hi, filtros} periodo de muestreo en ms (LE) / sampling period in ms, filters
 *   ff35 {modo}                    0 parado / idle, 1 envío de datos ff38 / streaming (last, so the
 *                                  sensor streams only once it is configured)
 */
public class SensorCfg {
    private static final String UUID_SENSORS = "ff32";
    private static final String UUID_SCALES = "ff33";
    private static final String UUID_PERIOD = "ff34";
    private static final String UUID_MODE = "ff35";

    private byte mpuMode = 0;
    private byte accMask = 0x07;
    private byte gyroMask = 0x38;
    private byte magMask = 0x40;
    private byte accFS = 0;
    private byte gyroFS = 0;
    private int periodMs = 50;
    private byte filters = 1;

    private List<CfgOrder> orders = new ArrayList<CfgOrder>();

    public void setMpuMode(byte mpuMode) {
        this.mpuMode = mpuMode;
    }

    public void setSensorsCfg(byte acc, byte gyro, byte mag, byte accFS, byte gyroFS, int periodMs, byte filters) {
        this.accMask = acc;
        this.gyroMask = gyro;
        this.magMask = mag;
        this.accFS = accFS;
        this.gyroFS = gyroFS;
        this.periodMs = periodMs;
        this.filters = filters;
    }

    /**
     * Construye la lista de órdenes con los valores actuales (todas pendientes).
     * Builds the order list from the current settings, all pending.
     */
    public synchronized void createOrders() {
        orders.clear();
        orders.add(new CfgOrder(UUID_SENSORS, new byte[]{accMask, gyroMask, magMask}));
        orders.add(new CfgOrder(UUID_SCALES, new byte[]{accFS, gyroFS}));
        orders.add(new CfgOrder(UUID_PERIOD, new byte[]{(byte) periodMs, (byte) (periodMs >> 8), filters}));
        orders.add(new CfgOrder(UUID_MODE, new byte[]{mpuMode}));
    }

    public synchronized boolean isAnyOrderPending() {
        return getNextOrder() != null;
    }

    /**
     * Primera orden pendiente, sin consumirla (null si no queda ninguna).
     * The first pending order, not consumed (null when none is left).
     */
    public synchronized CfgOrder getNextOrder() {
        for (CfgOrder o : orders) {
            if (!o.isDone()) return o;
        }
        return null;
    }

    /**
     * Resultado de la escritura de la orden actual: si fue bien, pasa a la siguiente; si no, se
     * repite. The current order is marked done only when its write succeeded.
     */
    public synchronized void setOrderResult(boolean ok) {
        CfgOrder o = getNextOrder();
        if (ok && o != null) o.setDone(true);
    }

    /**
     * Vuelve a dejar pendientes todas las órdenes, para reenviarlas en una reconexión.
     * Makes every order pending again, so a reconnection sends the last configuration again.
     */
    public synchronized void restoreList() {
        for (CfgOrder o : orders) o.setDone(false);
    }

    /**
     * Frecuencia de muestreo en Hz / sampling frequency in Hz.
     */
    public int getFrec() {
        return periodMs > 0 ? 1000 / periodMs : 0;
    }

    public byte getMpuMode() {
        return mpuMode;
    }

    /**
     * Máscara de canales activos: bits 0..5 acc x,y,z y gyro x,y,z; 0x40 el magnetómetro.
     * Enabled channels: bits 0..5 acc x,y,z and gyro x,y,z; 0x40 the magnetometer.
     */
    public int getChannelsMask() {
        return (accMask | gyroMask | magMask) & 0x7f;
    }

    public byte getAccFS() {
        return accFS;
    }

    public byte getGyroFS() {
        return gyroFS;
    }
}
