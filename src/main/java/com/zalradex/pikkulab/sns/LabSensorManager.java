/*
 * Turns raw samples from up to four registered sensor devices into per-device ratio, angle and
 * rotation accumulators. It publishes their state through in-process broadcasts. Each device slot
 * is filled by init, and processData(dev) is then called per sample. processData feeds the
 * rotation tracker on every call and the ratio and angle trackers on every calculation period.
 * Every fourth sample it broadcasts a LAB_RESULT intent carrying that device's arrays. Separately,
 * getQuaternion runs one orientation filter over a shared quaternion and logs the derived Euler
 * angles. getRatiosFoReport packages all the accumulator arrays for reporting.
 */
package com.zalradex.pikkulab.sns;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.graph.MadgwickAHRSIMU;
import com.zalradex.pikkulab.ratio.RatioInfo;

public class LabSensorManager implements SensorManager {
    String TAG = "LabSensorManager";

    /**
     * Both periods are tested against the device's own sample counter, so each device keeps its
     * own schedule.
     */
    private static final int SAMPLES_PERIOD_TO_SEND= 4;
    private static final int SAMPLES_PERIOD_TO_CALC = 1;
    // index 0 is unused; devices are numbered from 1 to 4
    public Ratios ratiosAcX[] = new Ratios[5];
    public Ratios ratiosAcY[] = new Ratios[5];
    public Ratios ratiosAcZ[] = new Ratios[5];
    public Angles anglesXY[] = new Angles[5];
    public Angles anglesZY[] = new Angles[5];
    public Rotation rotation[] = new Rotation[5];
    private int dev_position = -1;

    private MadgwickAHRSIMU imu;
    /**
     * Starts as the identity quaternion with the scalar in index 0, so Euler angles read before
     * any update are all zero.
     */
    double dQuat[]={1,0,0,0};

    /**
     * Extra keys for the LAB_RESULT intent. Receivers must read them with the same constants.
     */
    public static final String ROTATION_ZX = "ANG_ZX";

    public static final String ANG_XY = "ANG_XY";
    public static final String ANG_ZY = "ANG_ZY";
    public static final String LAB_RATIOS_ACX = "LAB_ACX";
    public static final String LAB_RATIOS_ACY = "LAB_ACY";
    public static final String LAB_RATIOS_ACZ = "LAB_ACZ";
    public static final String LAB_RESULT = "LAB_RESULT";
    public static final String LAB_DEVICE = "LAB_DEV";

    Context context;

    /**
     * Slots are null until init fills them. processData, sendRatios and getQuaternion dereference
     * the slot without checking.
     */
    private SensorDevice[] sensorDevices = new SensorDevice[5];

    /**
     * The offset flag is handed to every Angles instance, but not to Ratios or Rotation. setOffset
     * can change it later per device.
     */
    public LabSensorManager(Context context, int dev_position, boolean offset) {
        this.context = context;

        this.dev_position=dev_position;
        // The filter updates dQuat in place.
        imu = new MadgwickAHRSIMU(0.1, dQuat, 20.0);

        for (int i=1; i<=4;i++) {
            ratiosAcX[i] = new Ratios();
            ratiosAcY[i] = new Ratios();
            ratiosAcZ[i] = new Ratios();
            anglesXY[i] = new Angles(offset);
            anglesZY[i] = new Angles(offset);
            rotation[i] = new Rotation();

        }
    }

    public void setPosition(int dev_position) {
       this.dev_position=dev_position;
    }

    /**
     * Must run for a device before processData or getQuaternion is called with that index. Any
     * index from 0 to 4 is accepted, but only 1 to 4 have accumulators.
     */
    public void init(int i, SensorDevice sensorDevice) {
        sensorDevices[i]= sensorDevice;
    }

    public void setDev_position(int dev_position) {
        this.dev_position = dev_position;
    }

    /**
     * Running extremes of euler[2] across every printEuler call since construction. Both start at
     * 0, so the minimum is never above 0 and the maximum never below 0.
     */
    private float min_pitch=0;
    private float max_pitch=0;

    public void setRotationZeroMagnet(int i, boolean inMagnetZero) {
        rotation[i].setZeroMagnet(inMagnetZero);

    }

    public void  processData(int dev)
    {
        // Rotation is fed on every sample, ahead of and independent of the calculation period
        // test.
        rotation[dev].addVal(sensorDevices[dev].getValor(4),sensorDevices[dev].getValor(1),sensorDevices[dev].getValor(8));

        // With a period of 1, this test passes for every whole sample count.
        if (sensorDevices[dev].getNcurrentsample() % LabSensorManager.SAMPLES_PERIOD_TO_CALC==0) {


            ratiosAcX[dev].addVal(sensorDevices[dev].getValor(0));
            ratiosAcY[dev].addVal(sensorDevices[dev].getValor(1));
            ratiosAcZ[dev].addVal(sensorDevices[dev].getValor(2));
            anglesXY[dev].addVal(sensorDevices[dev].getValor(1), sensorDevices[dev].getValor(0),sensorDevices[dev].getValor(2),sensorDevices[dev].getValor(4),Angles.TYPE_XY);
            anglesZY[dev].addVal(sensorDevices[dev].getValor(2), sensorDevices[dev].getValor(1), sensorDevices[dev].getValor(0),sensorDevices[dev].getValor(5),Angles.TYPE_ZY);

            sendRatios(dev);

        }
    }

    private void sendRatios(int dev)
    {

        // With a period of 4, samples 4, 8, 12 broadcast and samples 1 to 3 do not. Calculation
        // still happens on every sample.
        if (sensorDevices[dev].getNcurrentsample() % LabSensorManager.SAMPLES_PERIOD_TO_SEND ==0) {
            Intent intent = new Intent(LAB_RESULT);

            intent.putExtra(LAB_DEVICE, dev);
            intent.putExtra(ANG_XY, anglesXY[dev].getAngles());
            intent.putExtra(ANG_ZY, anglesZY[dev].getAngles());
            intent.putExtra(ROTATION_ZX, rotation[dev].getAngles());

            intent.putExtra(LAB_RATIOS_ACX, ratiosAcX[dev].getRatios());
            intent.putExtra(LAB_RATIOS_ACY, ratiosAcY[dev].getRatios());
            intent.putExtra(LAB_RATIOS_ACZ, ratiosAcZ[dev].getRatios());

            // LocalBroadcastManager delivers only to receivers registered in this process through
            // the same manager.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Only the angle and rotation trackers take the offset flag; the ratio trackers are untouched.
     */
    public void setOffset(int dev, boolean mOffset) {
        anglesXY[dev].setOffset(mOffset);
        anglesZY[dev].setOffset(mOffset);
        rotation[dev].setOffset(mOffset);
        Log.d(TAG,"Aplying Offset *********** dev:"+dev);
    }
    public void setReset(int dev, boolean mReset) {
        // A false flag does nothing. A true one reinitialises all six trackers of that one device.
        if (mReset) {
            ratiosAcX[dev].initRatios();
            ratiosAcY[dev].initRatios();
            ratiosAcZ[dev].initRatios();

            anglesXY[dev].initAngles();
            anglesZY[dev].initAngles();
            rotation[dev].initAngles();



        }
     }

    /**
     * Runs one filter step on the shared dQuat using device channels 0 to 8 and then logs the
     * angles. Every call moves the same quaternion, whichever device it names.
     */
    public void getQuaternion(int dev)
    {
        float  gyroX, gyroY, gyroZ;
        // degrees to radians
        gyroX = (float) ( sensorDevices[dev].getValor(3) *
                ( Math.PI / 180.0));
        gyroY = (float) ( sensorDevices[dev].getValor(4) *
                ( Math.PI / 180.0));
        gyroZ = (float) ( sensorDevices[dev].getValor(5) *
                ( Math.PI / 180.0));

        // Channels 7 and 6 are passed in that order and channel 8 is negated before it reaches the
        // filter.
        imu.MahonyQuaternionUpdate(sensorDevices[dev].getValor(0), sensorDevices[dev].getValor(1), sensorDevices[dev].getValor(2), gyroX, gyroY, gyroZ, sensorDevices[dev].getValor(7), sensorDevices[dev].getValor(6), sensorDevices[dev].getValor(8) * -1);

        printEuler();
    }

    private void printVals(int dev)
    {
    }

    /**
     * Treats dQuat[0] as the scalar part. Every branch returns degrees.
     */
    public float[] getEulerAngles2() {
        float[] euler = new float[3];

        float q0 = (float) dQuat[0];
        float q1 = (float) dQuat[1];
        float q2 = (float) dQuat[2];
        float q3 = (float) dQuat[3];
        float sq0 = q0 * q0;
        float sq1 = q1 * q1;
        float sq2 = q2 * q2;
        float sq3 = q3 * q3;
        float sarg = q1 * q2 + q3 * q0; //used for Gimbal lock-edge cases

        // Comparing against a fraction of the squared norm lets the pole test work on a quaternion
        // that is not unit length.
        float norm = (sq1 + sq2 + sq3 + sq0);
        float pi = (float) Math.PI;
        // Example: q0=q3=0.7071, q1=q2=0 gives sarg=0.5 and norm=1, so this branch runs. It
        // returns euler[1]=0, euler[2]=90 and euler[0]=0.
        if (sarg > 0.499 * norm) { //edge case at North pole
            euler[1] = (float) (2f * Math.atan2(q1, q0));
            euler[1] *= 57.29577951308232;
            euler[2] = pi / 2;
            euler[2] *= 57.29577951308232;
            euler[0] = 0;
        } else if (sarg < -0.499 * norm) { //edge case at South pole
            euler[1] = (float) (-2f * Math.atan2(q1, q0));
            euler[1] *= 57.29577951308232;
            euler[2] = -pi / 2;
            euler[2] *= 57.29577951308232;
            euler[0] = 0;
        } else { //generic case
            euler[1] = (float) Math.atan2(2f * q2 * q0 - 2f * q1 * q3, sq1 - sq2 - sq3 + sq0);
            euler[1] *= 57.29577951308232;
            euler[2] = (float) Math.asin(2 * sarg / norm); // Y-axis
            euler[2] *= 57.29577951308232;
            euler[0] = (float) Math.atan2(2 * q1 * q0 - 2 * q2 * q3, -sq1 + sq2 - sq3 + sq0);
            euler[0] *= 57.29577951308232;
        }
        return euler;
    }

    /**
     * Reads dQuat[3] as the scalar and indices 0 to 2 as the vector part, unlike getEulerAngles2.
     * The degree conversion is applied once after whichever branch ran.
     */
    private float[] getEulerAngles3() {
    float []angles = new float[3];

    float q0 = (float) dQuat[0];
    float q1 = (float) dQuat[1];
    float q2 = (float) dQuat[2];
    float q3 = (float) dQuat[3];

    if (angles.length != 3)
        throw new IllegalArgumentException("Angles array must have three elements");

    float sqw = q3*q3;
    float sqx = q0*q0;
    float sqy = q1*q1;
    float sqz = q2*q2;
    float unit = sqx + sqy + sqz + sqw;
    float test = q0*q1 + q2*q3;
    if (test > 0.499*unit) { // singularity at north pole
        angles[1] = (float)(2f * Math.atan2(q0, q3));
        angles[2] = (float)(Math.PI/2);
        angles[0] = 0;
    } else if (test < -0.499*unit) { // singularity at south pole
        angles[1] = (float)(-2f * Math.atan2(q0, q3));
        angles[2] = (float)(-Math.PI/2);
        angles[0] = 0;
    } else {
        angles[1] = (float)Math.atan2(2*q1*q3-2*q0*q2, sqx - sqy - sqz + sqw);
        angles[2] = (float)Math.asin(2*test/unit);
        angles[0] = (float)Math.atan2(2*q0*q3-2*q1*q2, -sqx + sqy - sqz + sqw);
    }
    angles[1] *= 57.29577951308232;
    angles[2] *= 57.29577951308232;
    angles[0] *= 57.29577951308232;
    return angles;
}

    private float[] getEulerAngles4(){

        float[] euler = new float[3];

        // Reads dQuat[0] as the scalar and has no pole branches. For the identity {1,0,0,0}, all
        // three atan2 and asin terms are 0.
        euler[0]  = (float)Math.atan2( 2 * (dQuat[1]*dQuat[2] + dQuat[0]*dQuat[3]), dQuat[0]*dQuat[0] + dQuat[1]*dQuat[1] - dQuat[2]*dQuat[2] - dQuat[3]*dQuat[3] );
        euler[0] *= 57.29577951308232;
        // Assumes a unit quaternion. If the argument strays past plus or minus 1, Math.asin
        // returns NaN.
        euler[2] = (float)-Math.asin(2 * (dQuat[1]*dQuat[3] - dQuat[0]*dQuat[2]));
        euler[2] *= 57.29577951308232;
        euler[1] = (float)Math.atan2( 2 * (dQuat[0]*dQuat[1] + dQuat[2]*dQuat[3]), dQuat[0]*dQuat[0] - dQuat[1]*dQuat[1] - dQuat[2]*dQuat[2] + dQuat[3]*dQuat[3] );
        euler[1] *= 57.29577951308232;



        return euler;
    }

    private void printEuler()
    {
        float[] euler;
        euler = getEulerAngles4();
        double x = euler[0];
        double y = euler[1];
        double z = euler[2];

        // Compared with euler[2], which the log line labels as pitch.
        if (z>max_pitch) max_pitch=(float)z;
        if (z<min_pitch) min_pitch=(float)z;

        // The log maps euler[0], [1] and [2] to yaw, roll and pitch.
        Log.i(TAG, "Yaw:" + String.format("%.2f", x) + " Roll:" + String.format("%.2f", y) + " Pitch:" + String.format("%.2f", z)+ " max:"+max_pitch+ " min"+min_pitch);
    }


    private void testRotation()
    {
    }

    /**
     * The full five-slot arrays are passed, including the unused index 0.
     */
    public RatioInfo getRatiosFoReport()
    {
        RatioInfo ratios= new RatioInfo();

        ratios.setRatios(ratiosAcX,ratiosAcY,ratiosAcZ);
        ratios.setAngles(anglesXY,anglesZY);
        ratios.setRotation(rotation);

        return ratios;
    }
}
