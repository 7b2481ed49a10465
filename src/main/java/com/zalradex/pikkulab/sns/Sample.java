package com.zalradex.pikkulab.sns;

/**
 * Una muestra de los nueve canales de un dispositivo, numerada con el contador del propio sensor.
 * One sample of a device's nine channels, numbered by the sensor's own counter.
 */
public class Sample {
    public int nsample;
    // [sensor][eje]: sensor 0 acelerómetro (g), 1 giróscopo (deg/s), 2 magnetómetro; eje 0..2 = x, y, z
    float[][] valores = new float[3][3];

    public Sample(int nsample, float[] canales) {
        this.nsample = nsample;
        for (int c = 0; c < 9; c++) {
            valores[c / 3][c % 3] = canales[c];
        }
    }

    public float getValor(int sensor, int axis) {
        return valores[sensor][axis];
    }
}
