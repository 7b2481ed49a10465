package com.zalradex.pikkulab.sns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decodificación de los paquetes de datos (ff38) de un sensor Pikku y almacenamiento de muestras.
 * Decodes the data packets (ff38) of one Pikku sensor and keeps its samples.
 *
 * Paquete / packet (little-endian): bytes 0-1 número de muestra del sensor (sample number, uint16,
 * starts again after the ff3d write), then one int16 per enabled channel in the order
 * acc x,y,z, gyro x,y,z, mag x,y,z (at most 20 bytes). A disabled channel takes no bytes and reads 0.
 * Escalas / scales: acc ±2/4/8/16 g and gyro ±250/500/1000/2000 deg/s over 32768 by the MPU codes
 * 0/8/16/24; magnetómetro normalizado / normalised magnetometer, 16384 = 1.
 */
public class SensorDevice {
    public static final int NCHANNELS = 9;
    public static final int SAMPLE_SIZE = 100;
    private static final float MAG_SCALE = 1f / 16384f;

    private int number;

    public SensorCfg snsCfg = new SensorCfg();

    public boolean sampleReset = false;
    public boolean storeInCircularBuffer = false;
    public boolean storeInSampleList = false;
    public int last_nsample = 0;

    // Buffer circular para gráficas: 9 canales de 100 valores / plot ring buffer
    public float[][] samplesCircular = new float[NCHANNELS][SAMPLE_SIZE];
    // Muestras para exportar / samples for the xls export (read and cleared on the UI thread)
    public List<Sample> samplesList = Collections.synchronizedList(new ArrayList<Sample>());

    private float[] valores = new float[NCHANNELS];
    private int[] lastRaw = new int[NCHANNELS];
    private boolean[] channelOn = new boolean[NCHANNELS];
    private float accScale = 2f / 32768f;
    private float gyroScale = 250f / 32768f;
    private int ncurrentsample = 0;
    private int errorSamples = 0;
    private int circularPos = 0;

    public SensorDevice(int number) {
        this.number = number;
        setModoCaptura();
        setScale();
    }

    /**
     * Toma de snsCfg los canales activos, que fijan el formato del paquete.
     * Takes the enabled channels, which set the packet layout, from snsCfg.
     */
    public void setModoCaptura() {
        int mask = snsCfg.getChannelsMask();
        for (int ch = 0; ch < 6; ch++) {
            channelOn[ch] = (mask & (1 << ch)) != 0;
        }
        for (int ch = 6; ch < NCHANNELS; ch++) {
            channelOn[ch] = (mask & 0x40) != 0;
        }
    }

    /**
     * Factores de conversión a g y deg/s según las escalas de snsCfg.
     * Conversion factors to g and deg/s from the ranges in snsCfg.
     */
    public void setScale() {
        accScale = (2 << ((snsCfg.getAccFS() >> 3) & 3)) / 32768f;
        gyroScale = (250 << ((snsCfg.getGyroFS() >> 3) & 3)) / 32768f;
    }

    public void receiveData(byte[] v) {
        int len = 2;
        for (boolean on : channelOn) if (on) len += 2;
        if (v == null || v.length < len) {
            // No encaja con el formato configurado / does not fit the configured layout
            errorSamples++;
            return;
        }
        int nsample = (v[0] & 0xff) | (v[1] & 0xff) << 8;
        int pos = 2;
        boolean frozen = true;
        float[] canales = new float[NCHANNELS];
        for (int ch = 0; ch < NCHANNELS; ch++) {
            int raw = 0;
            if (channelOn[ch]) {
                raw = (short) ((v[pos] & 0xff) | (v[pos + 1] << 8));
                pos += 2;
            }
            if (raw != lastRaw[ch]) frozen = false;
            lastRaw[ch] = raw;
            canales[ch] = raw * (ch < 3 ? accScale : ch < 6 ? gyroScale : MAG_SCALE);
        }
        // Lectura idéntica a la anterior: el sensor no se mueve o está bloqueado.
        // A reading identical to the previous one: no movement, or a stalled sensor.
        if (frozen) errorSamples++;

        valores = canales;
        ncurrentsample = nsample;

        if (storeInCircularBuffer) {
            for (int ch = 0; ch < NCHANNELS; ch++) {
                samplesCircular[ch][circularPos] = canales[ch];
            }
            circularPos = (circularPos + 1) % SAMPLE_SIZE;
        }
        // Una muestra por número; un número repetido no se vuelve a guardar.
        // One sample per number; a repeated number is not stored again.
        if (storeInSampleList && nsample != last_nsample) {
            samplesList.add(new Sample(nsample, canales));
            last_nsample = nsample;
        }
    }

    public float getValor(int ch) {
        return valores[ch];
    }

    public int getNcurrentsample() {
        return ncurrentsample;
    }

    public int getErrorSamples() {
        return errorSamples;
    }

    public void setErrorSamples(int errorSamples) {
        this.errorSamples = errorSamples;
    }
}
