package com.zalradex.pikkulab.ratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalradex.pikkulab.graph.MadgwickAHRSIMU;
import com.zalradex.pikkulab.sns.Angles;
import com.zalradex.pikkulab.sns.Stats;

import org.junit.Test;

/**
 * Reglas en las que se apoyan los ratios: estadisticas, filtro de orientacion y angulos.
 * Rules the ratio screens rest on: statistics, orientation filter and angles.
 */
public class RatioRulesTest {

    @Test
    public void statsMeanMedianAndEmpty() {
        Stats st = new Stats();
        // Sin valores: 0, no NaN / no values: 0, not NaN
        assertEquals(0, st.mean(), 0);
        assertEquals(0, st.value(), 0);
        st.addVal(9f);
        st.addVal(1f);
        st.addVal(2f);
        assertEquals(4, st.mean(), 1e-6);
        assertEquals(2, st.value(), 1e-6);
        st.addVal(4f);
        assertEquals(3, st.value(), 1e-6); // par: media de los centrales / even: mean of the middle two
        st.empty();
        assertEquals(0, st.mean(), 0);
        st.addVal(-5f);
        assertEquals(-5, st.mean(), 1e-6);
        assertEquals(-5, st.value(), 1e-6);
    }

    /** Vector v del sensor a tierra / sensor vector v to earth: q v q* */
    private static double[] rotate(double[] q, double[] v) {
        double w = q[0], x = q[1], y = q[2], z = q[3];
        return new double[]{
                (1 - 2 * (y * y + z * z)) * v[0] + 2 * (x * y - w * z) * v[1] + 2 * (x * z + w * y) * v[2],
                2 * (x * y + w * z) * v[0] + (1 - 2 * (x * x + z * z)) * v[1] + 2 * (y * z - w * x) * v[2],
                2 * (x * z - w * y) * v[0] + 2 * (y * z + w * x) * v[1] + (1 - 2 * (x * x + y * y)) * v[2]};
    }

    @Test
    public void mahonyConvergesToTheMeasuredOrientation() {
        // Orientacion real: 40 grados en x y 70 en z / true orientation: 40 deg about x, 70 about z
        double ax = Math.toRadians(40) / 2, az = Math.toRadians(70) / 2;
        double[] qx = {Math.cos(ax), Math.sin(ax), 0, 0};
        double[] qz = {Math.cos(az), 0, 0, Math.sin(az)};
        double[] qt = {qz[0] * qx[0], qz[0] * qx[1], qz[3] * qx[1], qz[3] * qx[0]};
        double[] qinv = {qt[0], -qt[1], -qt[2], -qt[3]};
        // Lo que mide el sensor quieto / what the still sensor measures
        double[] acc = rotate(qinv, new double[]{0, 0, 1});
        double[] mag = rotate(qinv, new double[]{0.4, 0, 0.3});

        double[] q = {1, 0, 0, 0};
        MadgwickAHRSIMU imu = new MadgwickAHRSIMU(0.1, q, 50.0);
        for (int i = 0; i < 50 * 180; i++) {
            imu.MahonyQuaternionUpdate((float) acc[0], (float) acc[1], (float) acc[2], 0, 0, 0,
                    (float) mag[0], (float) mag[1], (float) mag[2]);
        }
        double dot = q[0] * qt[0] + q[1] * qt[1] + q[2] * qt[2] + q[3] * qt[3];
        assertTrue("dot " + dot, Math.abs(dot) > 0.9999);
        assertEquals(1, q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3], 1e-9);
    }

    @Test
    public void gyroscopeIsIntegratedInRadiansAtTheSampleFrequency() {
        double[] q = {1, 0, 0, 0};
        MadgwickAHRSIMU imu = new MadgwickAHRSIMU(0.1, q, 20.0);
        // 90 grados/s en z durante 1 s, sin acelerometro ni magnetometro / 90 deg/s about z for 1 s
        for (int i = 0; i < 20; i++) {
            imu.MahonyQuaternionUpdate(0, 0, 0, 0, 0, (float) (Math.PI / 2), 0, 0, 0);
        }
        assertEquals(Math.cos(Math.PI / 4), q[0], 2e-3);
        assertEquals(Math.sin(Math.PI / 4), q[3], 2e-3);
        assertEquals(0, q[1], 1e-9);
    }

    @Test
    public void planeAnglesWithExtremesAverageAndOffset() {
        Angles xy = new Angles(false);
        // XY: atan2(y, x) en grados / in degrees
        xy.addVal(1f, 1f, 0f, 0f, Angles.TYPE_XY);
        float[] a = xy.getAngles();
        assertEquals(45, a[Angles.POS_CURRENT], 1e-3);
        assertEquals(45, a[Angles.POS_MAX], 1e-3);
        assertEquals(45, a[Angles.POS_MIN], 1e-3);
        assertEquals(9, a[Angles.POS_AVG], 1e-3); // media movil de 5 / moving average of 5
        xy.addVal(1f, -1f, 0f, 0f, Angles.TYPE_XY);
        assertEquals(-45, xy.getAngles()[Angles.POS_MIN], 1e-3);
        assertEquals(45, xy.getAngles()[Angles.POS_MAX], 1e-3);
        // Offset: el angulo actual pasa a ser el cero / the current angle becomes zero
        xy.setOffset(true);
        xy.addVal(1f, -1f, 0f, 0f, Angles.TYPE_XY);
        assertEquals(0, xy.getAngles()[Angles.POS_CURRENT], 1e-3);
        assertEquals(-45, xy.getAngles()[Angles.POS_OFFSET], 1e-3);

        Angles zy = new Angles(false);
        // ZY: atan2(x, y); x casi 0 da 0 / x near 0 gives 0
        zy.addVal(0.5f, 0f, 0f, 0f, Angles.TYPE_ZY);
        assertEquals(90, zy.getAngles()[Angles.POS_CURRENT], 1e-3);
        zy.addVal(0.05f, 1f, 0f, 0f, Angles.TYPE_ZY);
        assertEquals(0, zy.getAngles()[Angles.POS_CURRENT], 1e-3);
        zy.initAngles();
        assertEquals(-400, zy.getAngles()[Angles.POS_MAX], 0);
    }
}
