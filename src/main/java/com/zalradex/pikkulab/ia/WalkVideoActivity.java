/*
 * Runs a walk-test screen that pairs a pose-detection fragment with screen recording and readings
 * from up to four Bluetooth sensors. Tapping the record button resets the sensors' sample
 * counters, turns on sample buffering and asks for screen-capture consent. On consent,
 * onActivityResult starts RecorderService, clears earlier results and attaches the fragment
 * listener whose collision and finalize callbacks time each exercise. While isPlay is set, each
 * LAB_RESULT broadcast from device 1 adds a row and updates the running acceleration extremes.
 * Stopping, or refusing consent, turns buffering off, which writes the rows and times to a
 * spreadsheet.
 */
package com.zalradex.pikkulab.ia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.service.RecorderService;
import com.zalradex.pikkulab.sns.LabSensorManager;
import com.zalradex.pikkulab.sns.SampleAngle;
import com.zalradex.pikkulab.tf.WalkExcersicePosenetActivity;
import com.zalradex.pikkulab.xls.ExcelExportExercise1;

import java.util.ArrayList;
import java.util.List;

public class WalkVideoActivity extends MainBase {

    String TAG = "WalkVideoActivity";
    //for screen recoder
    public static int SCREEN_RECORD_REQUEST_CODE = 1;
    private MediaProjectionManager mProjectionManager;
    private ImageButton fabVideo;
    private WalkExcersicePosenetActivity posenetFragment;
    private TextView tvStatus;
    /**
     * Count of exercises finished during the current recording; onFinalize increments it,
     * onActivityResult resets it, and each exported row stores it as its exercise number.
     */
    private int nExercise;
    private Chronometer chronometer;
    private TextView tvLastTime;
    private TextView tvAvgTime;
    private TextView tvNExercise;
    private TextView maxAccAscentX;
    private TextView maxAccAscentY;
    private TextView maxAccAscentZ;
    private TextView maxAccDescentX;
    private TextView maxAccDescentY;
    private TextView maxAccDescentZ;
    /**
     * True from a granted consent until stopRecording; the broadcast receiver adds rows only while
     * it is set.
     */
    private boolean isPlay;

    /**
     * Sensor handles from the bound service, null until initWhenConnected runs; every loop reads
     * indices 1 to 4, so the array needs at least five slots and slot 0 is not used here.
     */
    BlueRemDevice[] bleTargets;

    /**
     * Index into bleTargets read by getNSample.
     */
    private int deviceSelected = 1;
    /**
     * Tracks whether devices are told to store samples, so enable and disable act only on a real
     * change and one spreadsheet is written per buffering period.
     */
    private boolean buffering = false;

    private SessionProfile selectedProfile;
    private List<SampleAngle> angleList = new ArrayList<>();
    /**
     * Elapsed time of each finished exercise in finishing order; it feeds the average label and
     * the export.
     */
    private final List<Long> timesExercises = new ArrayList<>();
    /**
     * Private and never reassigned in this class, so every row carries SEATED.
     */
    private StatusExerciseStandUp statusExerciseStandUp = StatusExerciseStandUp.SEATED;
    private final List<Exercise1Summary> exercise1Summaries = new ArrayList<>();
    /**
     * Field initializers run in order, so this summary starts with SEATED; it keeps the running
     * per-axis maximum and minimum across every sample passed to addDataExport.
     */
    private final Exercise1Summary exercise1Summary = new Exercise1Summary(statusExerciseStandUp);
    /**
     * Lets enablePostProcess act once per activity instance even if the connection callback
     * repeats.
     */
    private boolean post_processing = false;
    /**
     * Created lazily by playSound and released in onDestroy.
     */
    private ToneGenerator toneGenerator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ia_walk);
        // Loads the profile whose id the application holds as current; configureDevice later reads
        // its accelerometer and gyroscope settings.
        selectedProfile = ((PikkulabApplication) getApplicationContext()).getDaoSession().getSessionProfileDao().load(((PikkulabApplication) getApplicationContext()).getCurrentProfile());
        uiInit();
        // The projection manager must exist before the record button builds the consent intent,
        // and startVideo attaches the fragment that later receives the collision listener.
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startVideo();
        setLocalBroadcast();
    }

    private void setLocalBroadcast() {
        IntentFilter intentFilter = new IntentFilter("LAB_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Removes the receiver added in setLocalBroadcast, frees the tone generator and unbinds
        // from the sensor service before the base class tears down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (toneGenerator != null) { toneGenerator.release(); toneGenerator = null; }
        doUnbindService();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    private void registerManager(){
        // Attaches the shared labSensorManager to each present device in slots 1 to 4.
        for (int i=1; i<= 4; i++) {
            if (bleTargets[i] != null) bleTargets[i].registerSensorManager(labSensorManager);
        }
    }

    /**
     * Runs once the sensor service is bound. It takes the device array, registers the sensor
     * manager, switches on post-processing and sends each connected device its sampling
     * configuration, in that order.
     */
    @Override
    public void initWhenConnected() {
        bleTargets = mBoundService.getTargets();
        if(bleTargets!=null) registerManager();
        enablePostProcess();
        setDevicesCfg();
    }

    private void  enablePostProcess(){
        if(!post_processing){
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) bleTargets[i].setPostProcessValues(true);
            }
            post_processing = true;
        }

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    /**
     * Finishes directly instead of running the base back handling.
     */
    @Override
    public void onBackPressed() {
        Log.d("Main:", "onBackPressed");
        finish();
    }

    /**
     * Método para inicializar la interfaz de usuario del walk-test
     */
    private void uiInit() {
        maxAccAscentX = findViewById(R.id.max_ascent_x);
        maxAccAscentY = findViewById(R.id.max_ascent_y);
        maxAccAscentZ = findViewById(R.id.max_ascent_z);
        maxAccDescentX = findViewById(R.id.max_descent_x);
        maxAccDescentY = findViewById(R.id.max_descent_y);
        maxAccDescentZ = findViewById(R.id.max_descent_z);
        tvLastTime = findViewById(R.id.last_time);
        tvNExercise = findViewById(R.id.n_exercise);
        tvAvgTime = findViewById(R.id.avg_time);
        tvNExercise.setText(String.format(getString(R.string.exercise_number), 0));
        tvLastTime.setText(String.format(getString(R.string.last_time), 0));
        tvAvgTime.setText(String.format(getString(R.string.avg_time), 0));
        tvStatus = findViewById(R.id.status);
        chronometer = findViewById(R.id.chronometer);
        // Set button listener
        fabVideo = findViewById(R.id.fabRecord);
        fabVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Empieza captura
                if (!isServiceRunning(RecorderService.class)) {
                    // Start branch: a disable first closes any earlier buffering and exports its
                    // rows, then counters are reset, buffering reopens and consent is requested.
                    // The stop icon is shown before the answer arrives; onActivityResult restores
                    // the start icon on refusal.
                    disableStoreInSampleList();
                    resetDevicesNSample();
                    enableStoreInSampleList();
                    startActivityForResult(mProjectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
                    fabVideo.setImageResource(R.drawable.btn_stop);
                }
                //Termina captura
                else if (isServiceRunning(RecorderService.class)) {
                    // Stop branch: isPlay is cleared and the recorder told to stop before the
                    // listener is removed and buffering ends, so disabling exports the finished
                    // rows.
                    stopRecording();
                    posenetFragment.setListenerCollision(null);
                    disableStoreInSampleList();
                    fabVideo.setImageResource(R.drawable.btn_start);
                }

            }
        });

        // Returning true consumes long presses, so they do nothing and do not also fire a click.
        fabVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Hands the collected rows and exercise times to the exporter with state output turned off,
     * then shows the string that generate returns.
     */
    private void exportToXLS(){
        ExcelExportExercise1 excelExportExercise1 = new ExcelExportExercise1(exercise1Summaries, timesExercises);
        excelExportExercise1.setIncludeState(false);
        String pos = excelExportExercise1.generate("");
        showMessage("XLS:" + pos);
    }

    private void resetDevicesNSample() {
        // Before the service connects there are no devices to reset.
        if (bleTargets == null) return;
        byte[] data = new byte[4];
        // Every present device gets its sampleReset flag set, even when disconnected, but only
        // connected ones are sent four zero bytes on characteristic ff3d.
        for (int i = 1; i <= 4; i++) {
            if (bleTargets[i] != null) {
                bleTargets[i].getSensorDevice().sampleReset = true;
                if (bleTargets[i].isConnected())
                    bleTargets[i].writeChar("ff3d", data);
            }
        }
    }

    private void enableStoreInSampleList() {
        // Without devices the flag stays false, so a later call can still enable storing.
        if (bleTargets == null) return;
        if (!buffering) {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) bleTargets[i].setStoreInSampleList(true);
            }
            buffering = true;
        }
    }

    private void disableStoreInSampleList() {
        // Buffering can only be true after enableStoreInSampleList found devices, so bleTargets is
        // non-null here; exporting happens only on this transition from on to off.
        if (buffering) {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) bleTargets[i].setStoreInSampleList(false);
            }
            buffering = false;
            exportToXLS();
        }
    }

    private int getNSample() {
        return bleTargets[deviceSelected].getSensorDevice().getNcurrentsample();
    }

    private void setDevicesCfg() {
        for (int i = 1; i <= 4; i++) {
            if (bleTargets[i] != null) {
                // Only connected devices receive the configuration.
                if (bleTargets[i].isConnected()) {
                    configureDevice(i);
                }
            }
        }
    }

    private void configureDevice(int id) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored frequency defaults to 50 and is passed as 1000 / value. So 50 gives 20 and
        // 100 gives 10, and integer division drops fractions, so 30 gives 33.
        int value = sharedPref.getInt("frequency_key", 50);
        bleTargets[id].getSensorDevice().snsCfg.setMpuMode((byte) 1);
        bleTargets[id].getSensorDevice().snsCfg.setSensorsCfg((byte) 7,
                (byte) 0x38, (byte) 0x40, selectedProfile.getSensor_acel_config().byteValue(), selectedProfile.getSensor_gyro_config().byteValue(), (1000 / value), (byte) 1);
        // The configuration is filled in first; createOrders and then cfgMPU run on the same
        // device after it.
        bleTargets[id].getSensorDevice().snsCfg.createOrders();
        bleTargets[id].cfgMPU();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Consent granted. enableStoreInSampleList does nothing if the button already turned
            // buffering on, and the consent data and result code travel to RecorderService as
            // extras.
            enableStoreInSampleList();
            Intent intent = new Intent(this, RecorderService.class);
            intent.setAction("com.zalradex.pikkulab.action.startrecording");
            intent.putExtra("recorder_intent_data", data);
            intent.putExtra("recorder_intent_result", resultCode);
            startService(intent);
            // The counter, labels, times and rows of an earlier recording are reset.
            nExercise = 0;
            timesExercises.clear();
            exercise1Summaries.clear();
            tvNExercise.setText(String.format(getString(R.string.exercise_number), 0));
            tvLastTime.setText(String.format(getString(R.string.last_time), 0));
            tvAvgTime.setText(String.format(getString(R.string.avg_time), 0));
            // isPlay is set and the listener attached only after the resets, so new rows and times
            // start from cleared lists.
            isPlay = true;
            setPosenetListener();
        } else {
            // Consent refused: the same cleanup as a stop press without stopping the recorder, and
            // any buffered rows are still exported.
            posenetFragment.setListenerCollision(null);
            disableStoreInSampleList();
            fabVideo.setImageResource(R.drawable.btn_start);
        }
    }


    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name against each running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void stopRecording() {
        // Cleared first so broadcasts arriving while the recorder stops add no more rows.
        isPlay = false;
        startChronometer(false);
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction("com.zalradex.pikkulab.action.stoprecording");
        startService(intent);
    }

    private void setPosenetListener() {
        if (posenetFragment != null) {
            // A collision starts timing and a finalize closes one exercise; both callbacks hop to
            // the UI thread because they touch views.
            posenetFragment.setListenerCollision(new WalkExcersicePosenetActivity.OnPosenetListenerCollision() {
                @Override
                public void onCollision(int event) {
                    Log.d(TAG, "onCollision:" + event);
                    WalkVideoActivity.this.runOnUiThread(()->startChronometer(true));
                }

                @Override
                public void onFinalize() {
                    WalkVideoActivity.this.runOnUiThread(()-> {
                        Log.d(TAG, "onFinalize");
                        //Cambio de la interfaz de usuario
                        startChronometer(false);
                        nExercise = nExercise + 1;
                        // The time is read after the stop and appended before the average is
                        // computed, so the average includes it.
                        long time = chronometer.getTimeElapsed();
                        timesExercises.add(time);
                        tvLastTime.setText(String.format(getString(R.string.last_time), time));
                        tvAvgTime.setText(String.format(getString(R.string.avg_time), getAvgTimes()));
                        tvNExercise.setText(String.format(getString(R.string.exercise_number), nExercise));
                    });
                }
            });
        }
    }

    /**
     * Inicio de video
     */
    private void startVideo() {
        // The new fragment replaces whatever fills the video container; its reference is kept so
        // the collision listener can be set and cleared.
        posenetFragment = new WalkExcersicePosenetActivity();
        getSupportFragmentManager().beginTransaction().replace(R.id.VideoFragment, posenetFragment).commit();
    }


    /**
     * Play a simple Sound
     */
    private void playSound() {
        // Volume 100 on the music stream; one generator is reused for every 150 ms pip.
        if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP, 150);
    }

    private long getAvgTimes() {
        long sum = 0;
        for (long time:timesExercises
             ) {
            sum = sum + time;
        }
        // Integer mean of the recorded times. It is called only from onFinalize, right after a
        // time is added, so the list is not empty there; 3000 and 4500 give 7500 / 2 = 3750.
        return sum / timesExercises.size();
    }

    private void startChronometer(boolean start) {

        // A start is ignored while already running, so repeated collisions keep the first base.
        // Starting resets the base to now, zeroes the three ascent labels and pips. A stop always
        // stops the chronometer and pips, even when it was not running.
        if (start && !chronometer.ismStarted()) {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            maxAccAscentX.setText(String.format("%.2f", 0.0));
            maxAccAscentY.setText(String.format("%.2f", 0.0));
            maxAccAscentZ.setText(String.format("%.2f", 0.0));

            playSound();
        } else {
            if(!start) {
                chronometer.stop();
                playSound();
            }

        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // setLocalBroadcast registers only LAB_RESULT, and only results from device 1 are
            // used; the first element of each array is taken as the sample.
            if (action.contentEquals("LAB_RESULT")) {
                int deviceId = intent.getIntExtra("LAB_DEV", -1);
                if (deviceId == 1) {
                    float[] angXY = intent.getFloatArrayExtra("ANG_XY");
                    float[] angZY = intent.getFloatArrayExtra("ANG_ZY");
                    float[] accX = intent.getFloatArrayExtra("LAB_ACX");
                    float[] accY = intent.getFloatArrayExtra("LAB_ACY");
                    float[] accZ = intent.getFloatArrayExtra("LAB_ACZ");
                    if (isPlay)
                        addDataExport(accX[0], accY[0], accZ[0], angXY[0], angZY[0]);
                }
            } else if (action.contentEquals("PIKKU_BLE_DISC")) {
                intent.getIntExtra("device", -1);
            } else if (action.contentEquals("PIKKU_BLE_READ_POW")) {
                intent.getIntExtra("device", -1);
                intent.getIntExtra("data", 0);
            }

        }
    };

    /**
     * Built during field initialization with this activity as context, before onCreate runs;
     * registerManager hands this same instance to every device.
     */
    private LabSensorManager labSensorManager = new LabSensorManager(this, 0, false);

    @SuppressLint("DefaultLocale")
    private void addDataExport(float accelX, float accelY, float accelZ,
                          float ang_x, float ang_y){
        // The shared summary first folds the sample into its per-axis maxima and minima. Then a
        // new row labelled with the current exercise count is appended. The labels show the
        // running extremes, maxima as ascent and minima as descent.
        exercise1Summary.setLinearAcceleration(accelX, accelY, accelZ);
        exercise1Summaries.add(new Exercise1Summary(nExercise, accelX, accelY, accelZ, ang_x, ang_y, statusExerciseStandUp));
        maxAccAscentX.setText(String.format("%.2f",exercise1Summary.maxAcc[0]));
        maxAccAscentY.setText(String.format("%.2f",exercise1Summary.maxAcc[1]));
        maxAccAscentZ.setText(String.format("%.2f",exercise1Summary.maxAcc[2]));
        maxAccDescentX.setText(String.format("%.2f", exercise1Summary.minAcc[0]));
        maxAccDescentY.setText(String.format("%.2f", exercise1Summary.minAcc[1]));
        maxAccDescentZ.setText(String.format("%.2f", exercise1Summary.minAcc[2]));
    }

}
