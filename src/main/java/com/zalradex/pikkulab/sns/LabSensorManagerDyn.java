/*
 * Reduced variant of LabSensorManager that tracks only two dynamic angle accumulators (XY and ZY)
 * for each of up to four devices. Each device is registered with init, and processData(dev) is
 * then called per sample. Samples feed both trackers unless the manager is paused, and every tenth
 * sample triggers a LAB_RESULT broadcast with that device's angles. The action and extra key
 * strings match LabSensorManager's, so one receiver can read either manager's broadcasts.
 */
package com.zalradex.pikkulab.sns;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.graph.MadgwickAHRSIMU;
import com.zalradex.pikkulab.ratio.RatioInfo;

public class LabSensorManagerDyn implements SensorManager {
    String TAG = "LabSensorManager";

    /**
     * A device broadcasts on samples 10, 20, 30 and so on. Calculation still runs on every
     * unpaused sample.
     */
    private static final int SAMPLES_PERIOD_TO_SEND= 10;
    private static final int SAMPLES_PERIOD_TO_CALC = 1;
    // index 0 is unused; devices are numbered from 1 to 4
    public AnglesDyn anglesXY[] = new AnglesDyn[5];
    public AnglesDyn anglesZY[] = new AnglesDyn[5];

    private int dev_position = -1;
    /**
     * One flag for the whole manager, not per device.
     */
    private boolean inPause = false;

    private MadgwickAHRSIMU imu;
    double dQuat[]={1,0,0,0};

    public static final String ROTATION_ZX = "ANG_ZX";

    public static final String ANG_XY = "ANG_XY";
    public static final String ANG_ZY = "ANG_ZY";
    public static final String LAB_RESULT = "LAB_RESULT";
    public static final String LAB_DEVICE = "LAB_DEV";

    Context context;

    private SensorDevice[] sensorDevices = new SensorDevice[5];

    public LabSensorManagerDyn(Context context, int dev_position, boolean offset) {
        this.context = context;

        this.dev_position=dev_position;
        imu = new MadgwickAHRSIMU(0.1, dQuat,20.0);

        for (int i=1; i<=4;i++) {
            anglesZY[i] = new AnglesDyn(offset);
            anglesXY[i] = new AnglesDyn(offset);

        }
    }

    public void setPosition(int dev_position) {
       this.dev_position=dev_position;
    }

    public void init(int i, SensorDevice sensorDevice) {
        sensorDevices[i]= sensorDevice;
    }

    public void setDev_position(int dev_position) {
        this.dev_position = dev_position;
    }


    public void  processData(int dev) {

       // While paused, nothing is accumulated and nothing is broadcast, because sendRatios is only
       // reached from here.
       if (!inPause && sensorDevices[dev].getNcurrentsample() % LabSensorManagerDyn.SAMPLES_PERIOD_TO_CALC == 0) {
           // ZY takes channels 0 to 2 plus 5 and 7, and XY takes channels 0 to 2 plus 3 and 6.
           anglesZY[dev].addVal(sensorDevices[dev].getValor(0), sensorDevices[dev].getValor(1), sensorDevices[dev].getValor(2), sensorDevices[dev].getValor(5), sensorDevices[dev].getValor(7),  AnglesDyn.TYPE_ZY);
           anglesXY[dev].addVal(sensorDevices[dev].getValor(0), sensorDevices[dev].getValor(1), sensorDevices[dev].getValor(2), sensorDevices[dev].getValor(3), sensorDevices[dev].getValor(6), AnglesDyn.TYPE_XY);
           sendRatios(dev);

       }
    }

    private void sendRatios(int dev)
    {

        if (sensorDevices[dev].getNcurrentsample() % LabSensorManagerDyn.SAMPLES_PERIOD_TO_SEND ==0) {
            Intent intent = new Intent(LAB_RESULT);

            intent.putExtra(LAB_DEVICE, dev);
            intent.putExtra(ANG_XY, anglesXY[dev].getAngles());
            intent.putExtra(ANG_ZY, anglesZY[dev].getAngles());

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void setOffset(int dev, boolean mOffset) {
        // Only the two angle trackers exist here, so both take the flag.
        anglesZY[dev].setOffset(mOffset);
        anglesXY[dev].setOffset(mOffset);
        Log.d(TAG,"Aplying Offset *********** dev:"+dev);
    }
    public void setReset(int dev, boolean mReset) {
        if (mReset) {
            anglesZY[dev].initAngles();
            anglesXY[dev].initAngles();
        }
     }

        /**
         * The dev argument is ignored, so pausing through any device pauses all four.
         */
        public void setPause(int dev, boolean mPause) {
        this.inPause = mPause;

     }


    /**
     * Returns a freshly built RatioInfo with nothing set on it. The angle trackers are not
     * included.
     */
    public RatioInfo getRatiosFoReport()
    {
        RatioInfo ratios= new RatioInfo();

        return ratios;
    }

}
