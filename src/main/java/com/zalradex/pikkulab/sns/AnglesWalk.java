/*
 * Tracks a rhythmic movement from accelerometer (x, y, z) and gyro Z samples fed one at a time to
 * addVal. Each sample updates a tilt angle from gravity, an angle integrated from gyro Z, and the
 * acceleration magnitude, and is stored in five-slot circular buffers. checkIfZeroPass scans those
 * buffers for gyro Z sign changes, alternating rising and falling crossings. The crossings time
 * the intervals between them, count cycles and a per-minute rate, and record the integrated
 * angle's min and max when a vertical pose has zeroed that angle in between. getAngles and
 * getStats copy the results into fixed-position arrays, initAngles clears the statistics, and
 * setOffset re-zeroes the tilt angle.
 */
package com.zalradex.pikkulab.sns;

import android.util.Log;

import java.util.Calendar;

import uk.me.berndporr.iirj.Butterworth;

public class AnglesWalk {
    /**
     * addVal mirrors x, z and gyrZ for TYPE_LEFT; any other type value passes the sample through
     * unchanged.
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;

    public static final int TH_ACC_GYRZ = 80;
    public static final int TH_DIFF_GYRZ = 20;
    /**
     * A crossing is accepted only if the absolute gyro values of the oldest and newest buffered
     * samples sum to more than this. For example, -5 and 6 give 11 and pass, while -3 and 4 give 7
     * and are rejected.
     */
    public static final int MINIMUM_GAP_GYRO = 8;


    /**
     * Buffer length. checkIfZeroPass hard-codes one case per slot 0..4 and fixed neighbour
     * indexes, so changing this value means rewriting that switch.
     */
    private static final int NUM_SAMPLES = 5;
    /**
     * After a falling crossing, detection stays off until num_samples_idle exceeds this. The flag
     * is set at the end of the 21st following call, so detection runs again from the 22nd.
     */
    private static final int NUM_SAMPLES_IDLE=20;
    /**
     * Index layout of the array returned by getAngles.
     */
    public static final int POS_CURRENT = 0;
    public static final int POS_FLEX_AVG = 1;
    public static final int POS_EXT_AVG = 2;
    public static final int POS_OFFSET = 3;
    public static final int POS_CYCLES = 4;


    /**
     * Sizes of the getAngles and getStats arrays. The stat positions form four groups of current,
     * min, avg and max, one group each for frequency, stance, swing and impact.
     */
    public static final int NUM_RATIOS_INSTANT = 5;
    public static final int NUM_RATIOS_STAT = 16;
    public static final int POS_STAT_FREQ_CURRENT = 0;
    public static final int POS_STAT_FREQ_MIN = 1;
    public static final int POS_STAT_FREQ_AVG = 2;
    public static final int POS_STAT_FREQ_MAX = 3;
    public static final int POS_STAT_STANCE_CURRENT = 4;
    public static final int POS_STAT_STANCE_MIN = 5;
    public static final int POS_STAT_STANCE_AVG = 6;
    public static final int POS_STAT_STANCE_MAX = 7;
    public static final int POS_STAT_SWING_CURRENT = 8;
    public static final int POS_STAT_SWING_MIN = 9;
    public static final int POS_STAT_SWING_AVG = 10;
    public static final int POS_STAT_SWING_MAX = 11;
    public static final int POS_STAT_IMPACT_CURRENT = 12;
    public static final int POS_STAT_IMPACT_MIN = 13;
    public static final int POS_STAT_IMPACT_AVG = 14;
    public static final int POS_STAT_IMPACT_MAX = 15;


    /**
     * If the newest sample's absolute gyro Z is below this, getStats reports 0 for the four
     * current values.
     */
    private static int TH_GYR_ENABLE_MEAS=10;


    /**
     * Three parallel circular buffers, written at the same idx on each call: tilt angle,
     * integrated angle and gyro Z.
     */
    public float[] samples = new float[NUM_SAMPLES];
    public float[] gyrz_samples = new float[NUM_SAMPLES];
    public float[] dyn_samples = new float[NUM_SAMPLES];

    /**
     * Slot the next sample is written to. While checkIfZeroPass runs, it still points at the
     * newest sample. It wraps from 4 back to 0.
     */
    public int idx;
    /**
     * Lowest integrated angle seen at rising crossings and highest seen just before falling
     * crossings. initAngles seeds them with 400 and -400 so the first recorded value replaces
     * each.
     */
    public float min;
    public float max;
    /**
     * Tilt angle in degrees from the latest sample, minus offset.
     */
    public float current;
    public float offset;
    public float offsetWithoutTranslation;

    public float min_avg;
    public float max_avg;

    public float min_median;
    public float max_median;

    /**
     * Overwritten on every checkIfZeroPass call with the slot two behind the newest. The initial 2
     * matches the slot used when idx is 4.
     */
    public int SAMPLE_ZERO_CROSS=2;
    /**
     * Number of consecutive qualifying samples checkifVertical needs before it returns true.
     */
    public int SAMPLE_VERTICAL=2;

    /**
     * Incremented once per rising crossing that closes a measured stance interval. It is reported
     * through getAngles.
     */
    private float cycles = 0 ;
    private long ms_prev_cycle = 0 ;

    public float angleWithFilter = 0;
    /**
     * Running sum of gz*22/1000 over all samples. Only setZeroRef sets it back to 0.
     */
    private float angleDyn = 0;


    public float currentWithoutTranslation = 0;

    public boolean applyLowPass = true;

    private final int TH_CYCLES = 5;
    private int num_samples_idle=0;
    /**
     * Counts consecutive samples that passed the vertical test.
     */
    private int num_samples_zeroRef=0;
    /**
     * Gates checkIfZeroPass. It is cleared by each falling crossing and set again by addVal once
     * enough samples have passed.
     */
    private boolean zeroRefEnable=false;
    private boolean readyForRef=false;
    /**
     * True once angleDyn has been zeroed since the last falling crossing. Min and max values are
     * recorded only while it holds.
     */
    private boolean zeroRefApplied=false;

    private int neg_angles = 0 ;
    private int pos_angles = 0 ;

    /**
     * Receive every recorded max and min. After each addition, their value() and mean() are copied
     * into max_median/max_avg and min_median/min_avg.
     */
    private Stats st_maxs = new Stats();
    private Stats st_mins = new Stats();


    /**
     * Per-minute rate from the last full period. The min fields here and below use 0 as "not set
     * yet".
     */
    private Stats freq_stats = new Stats();
    private float freq_min = 0;
    private float freq_max = 0;
    private float freq_current = 0;
    private boolean enableMovementMeas = true;

    private Stats stance_stats = new Stats();
    private float stance_min = 0;
    private float stance_max = 0;
    private float stance_current = 0;
    /**
     * Time of the last falling crossing, which starts the stance interval. It stays 0 until the
     * first falling crossing.
     */
    private long ms_ini_stance = 0 ;
    private long ms_end_stance = 0 ;


    private Stats swing_stats = new Stats();
    private float swing_min = 0;
    private float swing_max = 0;
    private float swing_current = 0;
    /**
     * Time of the last rising crossing, which starts the swing interval. It stays 0 until the
     * first rising crossing.
     */
    private long ms_ini_swing = 0 ;
    private long ms_end_swing = 0 ;


    /**
     * Acceleration magnitude, updated on every sample.
     */
    private Stats impact_stats = new Stats();
    private float impact_min = 0;
    private float impact_max = 0;
    private float impact_current = 0;



    /**
     * After a rising crossing only a falling one can be detected, and the reverse, so crossings
     * alternate. Both start false, so the first crossing can be either kind. readyToMeasureDown
     * also allows setZeroRef in addVal.
     */
    private boolean readyToMeasureUp=false;
    private boolean readyToMeasureDown=false;

    /**
     * Configured only when applyLowPass is true.
     */
    private Butterworth lowpassA = new Butterworth();
    private Butterworth lowpassB = new Butterworth();
    private Butterworth lowpassC = new Butterworth();


    public AnglesWalk(boolean applyLowPass){
        super();
        // Runs before the filters are set up. It resets statistics only, not the filters.
        initAngles();
        this.applyLowPass = applyLowPass;
        if (this.applyLowPass) {
            // iirj's lowPass(order, sampleRate, cutoff): first order, 50 Hz sampling, 1 Hz cutoff.
            lowpassA.lowPass(1, 50, 1);
            lowpassB.lowPass(1, 50, 1);
            lowpassC.lowPass(1, 50, 1);
        }
    }

    /**
     * Updates current, angleDyn and the impact statistics from one sample, then returns the
     * vertical-pose result.
     */
    private boolean getAB_angle(float ax, float ay, float az,float gz) {
        // Magnitude of the acceleration vector. For example, (0, 1, 0) gives 1.
        double TrunkAcc1 = Math.sqrt(Math.pow(ax, 2) + Math.pow(ay, 2) + Math.pow(az, 2));
        float sign = 1;
        // Because the second atan2 argument is never negative, the angle lies in -90..90 degrees.
        // For example, ax 0.5, ay 0.866, az 0 gives 30. The sign of 1 leaves it unchanged.
        float angle = (float) Math.toDegrees((float) (sign * Math.atan2(ax, Math.sqrt(Math.pow(az, 2) + Math.pow(ay, 2)))));

        // Integrates gyro Z with a fixed 22/1000 factor. For example, gz 100 adds 2.2 per sample.
        angleDyn = angleDyn + (gz*22)/1000;

        current=angle-offset;



        // Recorded on every sample, whether or not movement is detected.
        setImpact((float)TrunkAcc1);

        // Runs on every sample, so its counter advances even when addVal ignores the result.
        return checkifVertical( ax,  ay,  az,gz);

    }

    /**
     * Passes when ax and az are within ±0.15, ay is strictly between 0.9 and 1.1, and gz is
     * negative. The counter restarts after firing, so with SAMPLE_VERTICAL 2, a run of four
     * passing samples returns true on the 2nd and the 4th.
     */
    private boolean checkifVertical(float ax, float ay, float az,float gz) {

        if(Math.abs(ax)<0.15 && ay<1.1 && ay>0.9 && Math.abs(az)<0.15 && gz<0f) {
            num_samples_zeroRef++;
            if(num_samples_zeroRef>=SAMPLE_VERTICAL) {
                Log.d("ANGLE","***************************VERTICAL ************************************************");
                num_samples_zeroRef = 0;
                return true;
            }

        } else{
            // Any failing sample restarts the count.
            num_samples_zeroRef=0;
        }
        return false;
    }


    /**
     * Processes one sample. The order is: compute, store at idx, scan for crossings with idx as
     * newest, maybe zero angleDyn, then advance idx.
     */
    public void addVal(float x,float y, float z,float gyrZ, int type) {
        num_samples_idle++;
        if(type==TYPE_LEFT){
            // Mirroring makes both sides share one sign convention, so the same crossing and
            // vertical tests apply.
            gyrZ=-gyrZ;
            x=-x;
            z=-z;
        }

        // Called before storing so the buffers hold this sample's angle values.
        boolean computeRef=getAB_angle(x,y,z,gyrZ);

            // The three buffers share idx, so each slot holds one consistent sample.
            samples[idx] = current;
            dyn_samples[idx] = angleDyn;
            gyrz_samples[idx] = (gyrZ);

        // Based on this sample alone, and read only by getStats.
        if(Math.abs(gyrZ)<TH_GYR_ENABLE_MEAS){
            enableMovementMeas=false;
        } else {
            enableMovementMeas=true;
        }
        // Must run before idx++ because each switch case treats idx as the newest slot.
        checkIfZeroPass();

        // Zeroing is allowed only between a falling crossing and the next rising one. It is
        // checked after checkIfZeroPass, so a falling crossing found in this same call already
        // permits it.
        if(readyToMeasureDown) {
            if (computeRef) {
                // dyn_samples keeps this sample's value from before the reset. Integration
                // restarts from 0 on the next sample.
                setZeroRef();

            }
        }

        idx++;

        // Wraps the circular buffer index back to 0.
        if(idx>=NUM_SAMPLES){
            idx=0;
        }

        // Re-enables crossing detection after a quiet run following a falling crossing.
        if(num_samples_idle>NUM_SAMPLES_IDLE){
            zeroRefEnable=true;
        }

    }

    /**
     * Zeroes the integrated angle so min and max for this cycle are measured from a vertical pose,
     * and marks the cycle as eligible for recording.
     */
    private void setZeroRef() {

        this.readyForRef = false;
        this.zeroRefApplied=true;

        this.angleDyn=0;


        Log.d("REF","NEW REF:Dyn:"+angleDyn+" ******** ");
    }

    // Looks for a gyro Z zero crossing two samples behind the newest one in the circular buffer.
    private void  checkIfZeroPass(){
        // While detection is disabled, no crossing is examined and no stats change.
        if(zeroRefEnable) {
            // Each case maps the newest slot to the crossing slot (two behind) and its neighbours.
            // For idx 0, the order from oldest to newest is 1, 2, 3, 4, 0.
            switch (idx){
                case 0:
                    // Two behind newest slot 0 is slot 3, with slots 1 and 2 before it and 4 and 0
                    // after it.
                    SAMPLE_ZERO_CROSS=3;
                    if(!readyToMeasureUp) {
                        // Rising pattern: two negatives, then the crossing at 0 or above, then two
                        // positives, plus the gap test. For example, -5, -2, 0.5, 3, 6 passes with
                        // gap 11.
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS - 2] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS + 1] > 0 && gyrz_samples[0] > 0 &&
                                (Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS - 2]) +Math.abs(gyrz_samples[0])) > MINIMUM_GAP_GYRO) {

                            // The min comes from the integrated angle at the crossing sample
                            // itself.
                            if(zeroRefApplied){
                                if(dyn_samples[SAMPLE_ZERO_CROSS]<min){
                                    min = dyn_samples[SAMPLE_ZERO_CROSS];
                                    Log.d("ANGLES","NEW MIN:"+min+" >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMinStats(dyn_samples[SAMPLE_ZERO_CROSS]);


                            // Flips the alternation. setStance closes the interval that began at
                            // the last falling crossing.
                            readyToMeasureUp=true;
                            readyToMeasureDown=false;
                            setStance();

                            Log.d("ANGLES UP", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS]  + " gyr-1:" + gyrz_samples[SAMPLE_ZERO_CROSS - 1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS + 1]);

                            // Returning here means at most one crossing is handled per call.
                            return;
                        }
                    }
                    if(!readyToMeasureDown) {
                        // Falling pattern mirrors the rising one, with the crossing at 0 or below.
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS - 2] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS + 1] < 0 && gyrz_samples[0] < 0 &&
                                (Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS - 2]) +Math.abs(gyrz_samples[0])) > MINIMUM_GAP_GYRO) {
                            if(zeroRefApplied){
                                // The max comes from the sample just before the crossing, the last
                                // positive one.
                                if (dyn_samples[SAMPLE_ZERO_CROSS - 1] > max) {
                                    max = dyn_samples[SAMPLE_ZERO_CROSS - 1];
                                    Log.d("ANGLES", "NEW MAX:" + max + " >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMaxStats(dyn_samples[SAMPLE_ZERO_CROSS - 1]);

                            readyToMeasureDown=true;
                            readyToMeasureUp=false;
                            // Disables detection for the next 21 samples and clears
                            // zeroRefApplied, so the next cycle's min and max need a new vertical
                            // reset.
                            num_samples_idle=0;
                            zeroRefEnable=false;
                            readyForRef=true;
                            this.zeroRefApplied=false;

                            // Closes the interval that began at the last rising crossing.
                            setSwing();

                            Log.d("ANGLES DOWN", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS] + " gyr-1:" + gyrz_samples[SAMPLE_ZERO_CROSS - 1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS + 1]);
                        }

                    }
                    break;
                case 1:
                    // For idx 1, the order is 2, 3, 4, 0, 1. The crossing is slot 4, and the gap
                    // uses slots 2 and 1.
                    SAMPLE_ZERO_CROSS=4;
                    if(!readyToMeasureUp) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS - 2] < 0 &&
                                gyrz_samples[0] > 0 && gyrz_samples[1] > 0 &&
                                ((Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS - 2])) +Math.abs(gyrz_samples[1])) > MINIMUM_GAP_GYRO) {

                            if(zeroRefApplied){
                                if(dyn_samples[SAMPLE_ZERO_CROSS]<min){
                                    min = dyn_samples[SAMPLE_ZERO_CROSS];
                                    Log.d("ANGLES","NEW MIN:"+min+" >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMinStats(dyn_samples[SAMPLE_ZERO_CROSS]);


                            readyToMeasureUp=true;
                            readyToMeasureDown=false;
                            setStance();

                            Log.d("ANGLES UP", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS]  + " gyr-1:" + gyrz_samples[SAMPLE_ZERO_CROSS - 1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[0]);

                            return;
                        }
                    }
                    if(!readyToMeasureDown) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS - 2] > 0 &&
                                gyrz_samples[0] < 0 && gyrz_samples[1] < 0 &&
                                ((Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS - 2])) +Math.abs(gyrz_samples[1])) > MINIMUM_GAP_GYRO) {
                            if(zeroRefApplied){
                                if (dyn_samples[SAMPLE_ZERO_CROSS - 1] > max) {
                                    max = dyn_samples[SAMPLE_ZERO_CROSS - 1];
                                    Log.d("ANGLES", "NEW MAX:" + max + " >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMaxStats(dyn_samples[SAMPLE_ZERO_CROSS - 1]);

                            readyToMeasureDown=true;
                            readyToMeasureUp=false;
                            num_samples_idle=0;
                            zeroRefEnable=false;
                            readyForRef=true;
                            this.zeroRefApplied=false;
                            setSwing();

                            Log.d("ANGLES DOWN", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS] + " gyr-1:" + gyrz_samples[SAMPLE_ZERO_CROSS - 1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[0]);
                        }

                    }
                    break;

                case 2:
                    // For idx 2, the order is 3, 4, 0, 1, 2. The crossing is slot 0, so the
                    // samples before it wrap to 4 and 3.
                    SAMPLE_ZERO_CROSS=0;
                    if(!readyToMeasureUp) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && gyrz_samples[NUM_SAMPLES-1] < 0 &&
                                gyrz_samples[NUM_SAMPLES-2] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS+1] > 0 && gyrz_samples[SAMPLE_ZERO_CROSS+2] > 0 &&
                                ((Math.abs(gyrz_samples[NUM_SAMPLES-2])) +Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS+2])) > MINIMUM_GAP_GYRO) {

                            if(zeroRefApplied){
                                if(dyn_samples[SAMPLE_ZERO_CROSS]<min){
                                    min = dyn_samples[SAMPLE_ZERO_CROSS];
                                    Log.d("ANGLES","NEW MIN:"+min+" >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMinStats(dyn_samples[SAMPLE_ZERO_CROSS]);


                            readyToMeasureUp=true;
                            readyToMeasureDown=false;
                            setStance();

                            Log.d("ANGLES UP", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS]  + " gyr-1:" + gyrz_samples[NUM_SAMPLES-1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS+1]);

                            return;
                        }
                    }
                    if(!readyToMeasureDown) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && gyrz_samples[NUM_SAMPLES-1] > 0 &&
                                gyrz_samples[NUM_SAMPLES-2] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS+1] < 0 && gyrz_samples[SAMPLE_ZERO_CROSS+2] < 0 &&
                                ((Math.abs(gyrz_samples[NUM_SAMPLES-2])) +Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS+2])) > MINIMUM_GAP_GYRO) {
                            if(zeroRefApplied){
                                // Slot 4 is the sample just before crossing slot 0.
                                if (dyn_samples[4] > max) {
                                    max = dyn_samples[4];
                                    Log.d("ANGLES", "NEW MAX:" + max + " >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMaxStats(dyn_samples[4]);

                            readyToMeasureDown=true;
                            readyToMeasureUp=false;
                            num_samples_idle=0;
                            zeroRefEnable=false;
                            readyForRef=true;
                            this.zeroRefApplied=false;
                            setSwing();

                            Log.d("ANGLES DOWN", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS] + " gyr-1:" + gyrz_samples[NUM_SAMPLES-1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS+1]);
                        }

                    }
                    break;

                case 3:
                    // For idx 3, the order is 4, 0, 1, 2, 3. The crossing is slot 1, preceded by 0
                    // and 4.
                    SAMPLE_ZERO_CROSS=1;
                    if(!readyToMeasureUp) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] < 0 &&
                                gyrz_samples[NUM_SAMPLES-1] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS + 1] > 0 && gyrz_samples[SAMPLE_ZERO_CROSS + 2] > 0 &&
                                (Math.abs(gyrz_samples[NUM_SAMPLES-1]) +Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS + 2])) > MINIMUM_GAP_GYRO) {

                            if(zeroRefApplied){
                                if(dyn_samples[SAMPLE_ZERO_CROSS]<min){
                                    min = dyn_samples[SAMPLE_ZERO_CROSS];
                                    Log.d("ANGLES","NEW MIN:"+min+" >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMinStats(dyn_samples[SAMPLE_ZERO_CROSS]);


                            readyToMeasureUp=true;
                            readyToMeasureDown=false;
                            setStance();

                            Log.d("ANGLES UP", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS]  + " gyr-1:" + gyrz_samples[0] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS + 1]);

                            return;
                        }
                    }
                    if(!readyToMeasureDown) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] > 0 &&
                                gyrz_samples[NUM_SAMPLES-1] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS + 1] < 0 && gyrz_samples[SAMPLE_ZERO_CROSS + 2] < 0 &&
                                (Math.abs(gyrz_samples[NUM_SAMPLES-1]) +Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS + 2])) > MINIMUM_GAP_GYRO) {
                            if(zeroRefApplied){
                                if (dyn_samples[SAMPLE_ZERO_CROSS - 1] > max) {
                                    max = dyn_samples[SAMPLE_ZERO_CROSS - 1];
                                    Log.d("ANGLES", "NEW MAX:" + max + " >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMaxStats(dyn_samples[SAMPLE_ZERO_CROSS - 1]);

                            readyToMeasureDown=true;
                            readyToMeasureUp=false;
                            num_samples_idle=0;
                            zeroRefEnable=false;
                            readyForRef=true;
                            this.zeroRefApplied=false;

                            setSwing();

                            Log.d("ANGLES DOWN", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS] + " gyr-1:" + gyrz_samples[0] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS + 1]);
                        }

                    }
                    break;

                case 4:
                    // For idx 4, the order is 0 through 4 with no wrap. The crossing is slot 2.
                    SAMPLE_ZERO_CROSS=2;
                    if(!readyToMeasureUp) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS - 2] < 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS + 2] > 0 && gyrz_samples[SAMPLE_ZERO_CROSS + 1] > 0 &&
                                (Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS - 2]) +Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS + 2])) > MINIMUM_GAP_GYRO) {

                            if(zeroRefApplied){
                                if(dyn_samples[SAMPLE_ZERO_CROSS]<min){
                                    min = dyn_samples[SAMPLE_ZERO_CROSS];
                                    Log.d("ANGLES","NEW MIN:"+min+" >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMinStats(dyn_samples[SAMPLE_ZERO_CROSS]);


                            readyToMeasureUp=true;
                            readyToMeasureDown=false;
                            setStance();

                            Log.d("ANGLES UP", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS]  + " gyr-1:" + gyrz_samples[SAMPLE_ZERO_CROSS - 1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[2 + 1]);

                            return;
                        }
                    }
                    if(!readyToMeasureDown) {
                        if (gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && gyrz_samples[SAMPLE_ZERO_CROSS - 1] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS - 2] > 0 &&
                                gyrz_samples[SAMPLE_ZERO_CROSS + 2] < 0 && gyrz_samples[SAMPLE_ZERO_CROSS + 1] < 0 &&
                                (Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS - 2]) +Math.abs(gyrz_samples[SAMPLE_ZERO_CROSS + 2])) > MINIMUM_GAP_GYRO) {
                            if(zeroRefApplied){
                                if (dyn_samples[SAMPLE_ZERO_CROSS - 1] > max) {
                                    max = dyn_samples[SAMPLE_ZERO_CROSS - 1];
                                    Log.d("ANGLES", "NEW MAX:" + max + " >>>>>>>>> ");
                                }
                            }
                            if(zeroRefApplied)
                                setMaxStats(dyn_samples[SAMPLE_ZERO_CROSS - 1]);

                            readyToMeasureDown=true;
                            readyToMeasureUp=false;
                            num_samples_idle=0;
                            zeroRefEnable=false;
                            readyForRef=true;
                           this.zeroRefApplied=false;

                            setSwing();

                            Log.d("ANGLES DOWN", idx + " ang:" + dyn_samples[SAMPLE_ZERO_CROSS] + " gyr-1:" + gyrz_samples[SAMPLE_ZERO_CROSS - 1] + " gyr:" + gyrz_samples[SAMPLE_ZERO_CROSS] + " gyr+1:" + gyrz_samples[SAMPLE_ZERO_CROSS + 1]);
                        }

                    }
                    break;
            }
        }

    }
    /**
     * Adds one recorded max and refreshes the derived max values.
     */
    private void setMaxStats(float cMax) {
        st_maxs.addVal(cMax);
        max_median = (float) st_maxs.value();
        max_avg = (float) st_maxs.mean();
    }
    private void setMinStats(float cMin) {
        st_mins.addVal(cMin);
        min_median = (float) st_mins.value();
        min_avg = (float) st_mins.mean();
    }


    /**
     * Called at a rising crossing. It measures the time since the last falling crossing. For
     * example, falling at 10000 ms and rising at 10600 ms gives a stance of 600.
     */
    private void setStance() {

        long ms = Calendar.getInstance().getTimeInMillis();
        // Skipped until a falling crossing has set the start time.
        if(ms_ini_stance>0){
            ms_end_stance=ms;
            stance_current=(ms_end_stance-ms_ini_stance);
            if(stance_current>stance_max){
                stance_max=stance_current;
            }
            // The else branch sets min from the first value, because min starts at the 0 sentinel.
            if(stance_current<stance_min){
                stance_min=stance_current;
            }else if(stance_min==0){
                stance_min=stance_current;
            }

            stance_stats.addVal(stance_current);

            // The rate uses the latest stance plus the latest swing. If no swing has been measured
            // yet, swing_current is 0 and the stance alone is used.
            cycles++;
            setFrequency(stance_current+swing_current);
        }
        // This rising crossing starts the next swing interval.
        ms_ini_swing=ms;
    }

    /**
     * Called at a falling crossing. It measures the time since the last rising crossing.
     */
    private void setSwing() {

        long ms = Calendar.getInstance().getTimeInMillis();
        if(ms_ini_swing>0){
            ms_end_swing=ms;
            swing_current=(ms_end_swing-ms_ini_swing);
            if(swing_current>swing_max){
                swing_max=swing_current;
            }
            if(swing_current<swing_min){
                swing_min=swing_current;
            }else if(swing_min==0){
                swing_min=swing_current;
            }

            swing_stats.addVal(swing_current);

        }
        // This falling crossing starts the next stance interval.
        ms_ini_stance=ms;
    }

    /**
     * Tracks magnitude extremes, using the same 0 sentinel for min as the interval stats.
     */
    private void setImpact(float cImpact) {

        impact_current=cImpact;
        if(impact_current>impact_max){
            impact_max=impact_current;
        }
        if(impact_current<impact_min){
            impact_min=impact_current;
        }else if(impact_min==0){
            impact_min=impact_current;
        }

        impact_stats.addVal(impact_current);

    }
    private void setFrequency(float time ) {


        // Converts a period in ms to a per-minute rate. For example, 1000 ms gives 60 and 800 ms
        // gives 75.
        freq_current=1000/time;
        freq_current=freq_current*60;
        freq_stats.addVal(freq_current);

        if(freq_current>freq_max)
            freq_max =freq_current;

        if(freq_current<freq_min)
            freq_min =freq_current;
        else if(freq_min==0){
            freq_min =freq_current;
        }

    }


    /**
     * Resets the reported statistics. It leaves the gyro and integrated-angle buffers, offsets,
     * detection flags, angleDyn and interval start times unchanged.
     */
    public void initAngles(){

        // Seeded so the first recorded max and min replace them.
        max = -400;
        for(int i=0;i<NUM_SAMPLES;i++){
            samples[i] = 0;
        }
        idx=0;
        current = 0;
        min = 400;
        currentWithoutTranslation=0;
        angleWithFilter=0;
        cycles=0;
        freq_current = 0;
        freq_min = 0;
        freq_max = 0;
        freq_stats.empty();

        impact_current = 0;
        impact_min = 0;
        impact_max = 0;
        impact_stats.empty();

        stance_current = 0;
        stance_min = 0;
        stance_max = 0;
        stance_stats.empty();

        swing_current = 0;
        swing_min = 0;
        swing_max = 0;
        swing_stats.empty();

        ms_prev_cycle = 0 ;

        max_median = 0;
        max_avg = 0;
        min_median = 0;
        min_avg = 0;
        st_maxs.empty();
        st_mins.empty();

    }

    /**
     * Returns a new array laid out by the POS_ constants, with averages rather than raw extremes
     * for flexion and extension.
     */
    public float[] getAngles(){

        float[] output = new float[NUM_RATIOS_INSTANT];

        output[POS_CURRENT] = current;
        output[POS_FLEX_AVG] = min_avg;
        output[POS_EXT_AVG] = max_avg;
        output[POS_CYCLES] = cycles;
        output[POS_OFFSET] = offset;

        return output;

    }

    /**
     * Returns a new 16-value array. Each measure fills its current, min, avg and max slots in the
     * POS_STAT order.
     */
    public float[] getStats(){
        int pos = 0;
        float[] output = new float[NUM_RATIOS_STAT];

        // Reported as 0 when the newest gyro Z was below TH_GYR_ENABLE_MEAS. The min, avg and max
        // values are always reported.
        if(enableMovementMeas)
            output[pos] = freq_current;
        else{
            output[pos] = 0;
        }
        pos++;
        output[pos] = freq_min;
        pos++;
        // The double increment skips the avg slot, which is filled by its constant index on the
        // next lines.
        pos++;
        output[pos] = freq_max;
        output[POS_STAT_FREQ_AVG] = (float) freq_stats.mean();


        // pos is now 4, the stance group, then 8 for swing and 12 for impact.
        pos++;
        if(enableMovementMeas)
            output[pos] = stance_current;
        else{
            output[pos] = 0;
        }
        pos++;
        output[pos] = stance_min;
        pos++;
        pos++;
        output[pos] = stance_max;
        output[POS_STAT_STANCE_AVG] = (float) stance_stats.mean();

        pos++;
        if(enableMovementMeas)
            output[pos] = swing_current;
        else{
            output[pos] = 0;
        }
        pos++;
        output[pos] = swing_min;
        pos++;
        pos++;
        output[pos] = swing_max;
        output[POS_STAT_SWING_AVG] = (float) swing_stats.mean();

        pos++;
        if(enableMovementMeas)
            output[pos] = impact_current;
        else{
            output[pos] = 0;
        }
        pos++;
        output[pos] = impact_min;
        pos++;
        pos++;
        output[pos] = impact_max;
        output[POS_STAT_IMPACT_AVG] = (float) impact_stats.mean();


        return output;

    }

    /**
     * true takes the present angle (current plus the offset already taken off it) as the offset;
     * false sets both offsets back to 0.
     */
    public void setOffset(boolean en){
        // For example, if the raw angle is 12 and offset is 5, current is 7. After this call
        // offset is 12, so the next sample at 12 gives current 0.
        if(en){
            offsetWithoutTranslation = currentWithoutTranslation;
            offset = (current + offset);
        } else {
            offsetWithoutTranslation = 0;
            offset = 0;
        }
    }



}
