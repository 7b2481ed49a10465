/*
 * Holds one exercise result: a count, three acceleration values, two values named xy and zy, and a
 * StatusExerciseStandUp. It also tracks the per-axis minimum and maximum of linear acceleration
 * from raw accelerometer samples. cleanMaxAndMin should be called before the samples are fed to
 * setLinearAcceleration, which updates the shared gravity estimate and, once the filter has warmed
 * up, the public maxAcc and minAcc arrays.
 */
package com.zalradex.pikkulab.ia;

public class Exercise1Summary {

    private int nExercise = 0;
    private float accX;
    private float accY;
    private float accZ;
    private float xy;
    private float zy;

    public Exercise1Summary(int nExercise, float accX, float accY, float accZ, float xy, float zy, StatusExerciseStandUp status) {
        this.nExercise = nExercise;
        this.accX = accX;
        this.accY = accY;
        this.accZ = accZ;
        this.xy = xy;
        this.zy = zy;
        this.statusExerciseStandUp = status;
    }

    public Exercise1Summary(StatusExerciseStandUp status) {
        this.statusExerciseStandUp = status;
    }

    private StatusExerciseStandUp statusExerciseStandUp;

    public int getnExercise() {
        return nExercise;
    }

    public void setnExercise(int nExercise) {
        this.nExercise = nExercise;
    }

    public float getAccX() {
        return accX;
    }

    public void setAccX(float accX) {
        this.accX = accX;
    }

    public float getAccY() {
        return accY;
    }

    public void setAccY(float accY) {
        this.accY = accY;
    }

    public float getAccZ() {
        return accZ;
    }

    public void setAccZ(float accZ) {
        this.accZ = accZ;
    }

    public float getXy() {
        return xy;
    }

    public void setXy(float xy) {
        this.xy = xy;
    }

    public float getZy() {
        return zy;
    }

    public void setZy(float zy) {
        this.zy = zy;
    }

    public StatusExerciseStandUp getStatusExercise() {
        return statusExerciseStandUp;
    }

    public void setStatusExercise(StatusExerciseStandUp status) {
        this.statusExerciseStandUp = status;
    }

    private final float alpha = 0.8f;
    /**
     * The gravity estimate starts at 1 on each axis, so early samples are biased.
     */
    private final float[] gravity = new float[]{1f, 1f, 1f};
    private final float[] linear_acc = new float[3];
    private int calibratedCountData;
    public float[] maxAcc = new float[3];
    public float[] minAcc = new float[3];

    public void cleanMaxAndMin() {
        // The sentinels are -20 for the maximum and 20 for the minimum, so the first reading
        // inside that range replaces them; without this call both arrays start at 0.
        maxAcc[0] = -20f;
        maxAcc[1] = -20f;
        maxAcc[2] = -20f;
        minAcc[0] = 20f;
        minAcc[1] = 20f;
        minAcc[2] = 20f;
    }

    /**
     * Example: starting from gravity 1, a sample x = 9.8 gives gravity 0.8*1 + 0.2*9.8 = 2.76 and
     * a linear value of 7.04, even for a device at rest.
     */
    public void setLinearAcceleration(float x, float y, float z) {
        // Isolate the force of gravity with the low-pass filter.
        gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
        gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
        gravity[2] = alpha * gravity[2] + (1 - alpha) * z;

        // Remove the gravity contribution with the high-pass filter.
        linear_acc[0] = x - gravity[0];
        linear_acc[1] = y - gravity[1];
        linear_acc[2] = z - gravity[2];

        // The first 20 samples are skipped so the gravity estimate can settle before extremes are
        // recorded. The counter is never reset, not even by cleanMaxAndMin, so this warm-up
        // happens once per object.
        if (calibratedCountData < 20)
            calibratedCountData++;
        else {
            // Calculate maximum and minimum acceleration
            if (linear_acc[0] > maxAcc[0])
                maxAcc[0] = linear_acc[0];
            if (linear_acc[0] < minAcc[0])
                minAcc[0] = linear_acc[0];
            if (linear_acc[1] > maxAcc[1])
                maxAcc[1] = linear_acc[1];
            if (linear_acc[1] < minAcc[1])
                minAcc[1] = linear_acc[1];
            if (linear_acc[2] > maxAcc[2])
                maxAcc[2] = linear_acc[2];
            if (linear_acc[2] < minAcc[2])
                minAcc[2] = linear_acc[2];
        }
    }
}
