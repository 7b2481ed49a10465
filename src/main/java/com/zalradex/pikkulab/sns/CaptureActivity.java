/*
 * Drives a capture screen for up to four BLE sensor devices held by a bound service. The start
 * button turns on sample buffering on each device, and a self-rescheduling one-second timer counts
 * capture time. Stopping turns buffering off, which hands the devices and the user's marks to
 * ExcelExport under a name built from two code fields and a running file count. Three modes share
 * this path: free runs until the user stops it, fixed time stops itself after the profile's
 * capture time, and intervals alternates capture and gap countdowns until the profile's interval
 * count is reached. Each tick also re-checks every device's sample counter to colour its icon, and
 * beeps when a ready device stops sending data or disconnects. Mode, times and sensor settings
 * come from the current session profile in the database, and are written back when the settings
 * dialog is confirmed.
 */
package com.zalradex.pikkulab.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.db.DaoSession;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.db.SessionProfileDao;
import com.zalradex.pikkulab.xls.ExcelExport;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the settings dialog's results through onDialogOk. The bound service arrives via
 * initWhenConnected, and until then bleTargets stays null and the start button does nothing.
 */
public class CaptureActivity extends MainBase implements CaptureSettingsDialog.CaptureSettingsDialogListener{
    String TAG="Capture";

    //DB variables
    private DaoSession daoSession;
    private SessionProfileDao profileDao;
    /**
     * Replaced in onCreate by the profile loaded for the application's current profile id. Every
     * capture time, gap, interval count and sensor setting used here is read from it.
     */
    private SessionProfile selectedProfile=new SessionProfile();

    /**
     * True between enableStoreInSampleList and disableStoreInSampleList. It makes each of those
     * calls act once, so a stop exports the buffered samples only once per started capture.
     */
    private boolean buffering=false;

    Context context=this;
    //UI vars
    private TextView tvSeconds, tvProfile, tvType, tvStatus, tvFiles, tvIntervals, tvLabel;
    private EditText tvCode1,tvCode2;
    private ImageView btStart;
    private ImageView btSettings;

    //BLE targets
    BlueRemDevice[] bleTargets;
    /**
     * Sizes the per-device arrays. Slot 0 is never used, and slots 1 to 4 match device numbers 1
     * to 4. The same count is also the number of sensor states, 0 to 4.
     */
    private static final int NUM_SNS_STATUS=5;
    private static final int STATUS_SNS_NOCFGD=0;
    private static final int STATUS_SNS_READY=1;
    private static final int STATUS_SNS_NOMOV=2;
    private static final int STATUS_SNS_NODATA=3;
    private static final int STATUS_SNS_DISC=4;
    /**
     * Slot 0 stays null; uiInit fills slots 1 to 4.
     */
    private ImageView[] ivSensors=new ImageView[NUM_SNS_STATUS];
    /**
     * The row is the device number and the column is the sensor state; initSensorsIds fills it.
     */
    private int[][] imgSensorIds=new int[NUM_SNS_STATUS][NUM_SNS_STATUS];

    /**
     * The last state drawn for each device, so image changes and beeps happen only when the state
     * actually changes.
     */
    private int[] statusSensors=new int[NUM_SNS_STATUS];
    /**
     * The device sample counter seen at the previous check. If it has not grown by the next tick
     * while capturing, the device is shown as sending no data.
     */
    private int[] lastSampleSensors=new int[NUM_SNS_STATUS];
    /**
     * Indexed by the capture status constants, so its order must stay STATUS_IDLE through
     * STATUS_STOPPED.
     */
    private String[] strStatus;


    /**
     * The UI thread sets it and the timer thread reads it, to decide whether a tick counts capture
     * time or gap time.
     */
    private volatile boolean capturing=false;

    //Capture vars (type 1: free, 2: fixed time, 3: intervals)
    private int capture_type=1;
    /**
     * seconds counts capture ticks, seconds_gap counts down the wait between intervals, and
     * intervals counts finished intervals. numberFiles is the running number used in export names,
     * and mark is the last label number added.
     */
    private int seconds=0, seconds_gap=0, intervals=0, time_x_interval=0, numberFiles=0, mark=0;

    //SoundPool for beeps
    private static SoundPool soundPool;

    // Capture Status
    private static final int STATUS_IDLE=0;
    private static final int STATUS_CAPTURING=1;
    private static final int STATUS_WAITING=2;
    private static final int STATUS_FINISHED=3;
    private static final int STATUS_STOPPED=4;
    /**
     * Written on the UI thread and read by the timer thread. In intervals mode the gap is counted
     * only while this is not STATUS_STOPPED.
     */
    private volatile int status=STATUS_IDLE;

    /**
     * Labels added during capture, each pairing a device sample number with a running mark number.
     * The list is cleared on each start and handed to the export.
     */
    private List<Mark> marksList=new ArrayList<>();

    /**
     * Start-button toggle. It is true from a press that starts a capture until the user stops it,
     * or until fixed time or the last interval finishes.
     */
    private boolean capture_start;

    //Timer things
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Delay in milliseconds before each one-shot tick, giving one tick per second.
     */
    private int timer_seconds=1000;

    /**
     * Set when an export result contains "Error". Nothing in this class clears it, so the file
     * count shows ERROR for the rest of the activity's life.
     */
    private boolean errorExcel=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // The order matches the status constants 0 to 4, which uiUpdateStatus uses as indices.
        strStatus=new String[]{getString(R.string.capture_status_idle),getString(R.string.capture_status_capturing),getString(R.string.capture_status_waiting),getString(R.string.capture_status_finished),getString(R.string.capture_status_stopped)};
        daoSession = ((PikkulabApplication) getApplicationContext()).getDaoSession();
        profileDao = daoSession.getSessionProfileDao();

        long currentProfile = ((PikkulabApplication) getApplicationContext()).getCurrentProfile();
        selectedProfile = profileDao.load(currentProfile);
        // The mode is copied into a field that the timer task switches on; onDialogOk keeps the
        // field and the profile in step.
        capture_type=selectedProfile.getCapture_type();
        time_x_interval=selectedProfile.getCapture_time();


        // Every device starts as not configured until the service binds or a broadcast reports on
        // it.
        for(int x=0; x<=NUM_SNS_STATUS-1; x++) statusSensors[x]=STATUS_SNS_NOCFGD;

        for(int x=0; x<=NUM_SNS_STATUS-1; x++) lastSampleSensors[x]=0;

        uiInit();

        // Static so that the static playBeep can reach it. It is rebuilt on each create and
        // released in onDestroy, with at most two beeps playing at once.
        soundPool=new SoundPool.Builder().setMaxStreams(2).build();
        soundPool.load(this, R.raw.beep1,1);

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Raises the music stream to its maximum. Flags of 0 mean no volume panel is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        IntentFilter i=new IntentFilter("PIKKU_BLE_DISC");
        i.addAction("PIKKU_BLE_READY");
        i.addAction("PIKKU_BLE_ERROR");

        // These local broadcasts carry the device number of a sensor that became ready,
        // disconnected or failed. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,i);
        ((PikkulabApplication) getApplicationContext()).makePikkulabDir();

    }


    @Override
    public void onDestroy(){
        Log.i(TAG,"onDestroy");
        // Unregistering comes first so that no broadcast redraws an icon during teardown. The
        // timer is stopped before the sound pool is released, because a tick can lead to playBeep
        // through uiUpdateSensors.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stoptimertask();
        soundPool.release();

        doUnbindService();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        finish();
    }


    /*****************************************************

     UI Functions

     *****************************************************/

    private void uiInit(){
        // Slot 0 is a placeholder so that ids[i] lines up with device number i.
        int[] ids={0, R.id.ivSns1, R.id.ivSns2, R.id.ivSns3, R.id.ivSns4};
        tvSeconds=(TextView) findViewById(R.id.tvSeconds);
        tvProfile=(TextView) findViewById(R.id.tvProfile);

        tvProfile.setText(selectedProfile.getName_prf());

        tvType=(TextView) findViewById(R.id.tvType);
        tvStatus=(TextView) findViewById(R.id.tvStatus);
        tvFiles=(TextView) findViewById(R.id.tvFiles);
        tvIntervals=(TextView) findViewById(R.id.tvIntervals);
        tvCode1=(EditText) findViewById(R.id.tvCode1);
        tvCode2=(EditText) findViewById(R.id.tvCode2);
        tvLabel = (TextView) findViewById(R.id.tvLabel);


        btStart =(ImageView) findViewById(R.id.ibStart);
        // The first press starts only once the service has supplied targets. A press while
        // capture_start is true sets STATUS_STOPPED before calling actionStop. That lets
        // actionStop run even during a gap between intervals, when capturing is false.
        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(capture_start){
                    capture_start=false;
                    status=STATUS_STOPPED;
                    actionStop();
                }else if(bleTargets!=null){
                    capture_start=true;
                    actionStart();
                }
            }
        });

        tvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the sample number of the first connected device shown as ready. It is 0
                // when no device is ready or the targets are not bound yet.
                int nMuestra = getCurrentNSample();

                // A label is kept only against a real sample number. For example, if mark is 2 and
                // device 2 is the first ready device at sample 340, a press stores Mark(340, 3).
                if(nMuestra>0){
                    mark++;
                    tvLabel.setText(""+mark);
                    marksList.add(new Mark(nMuestra,mark));
                }else{
                    showMessage("Error:"+getString(R.string.error_not_ready));
                }
            }
        });

        btSettings=(ImageView)findViewById(R.id.ivSetSettings);
        btSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uiUpdateButtons sets the activation, so the dialog opens only when idle,
                // finished or stopped.
                if(btSettings.isActivated()) showCaptureSettingsDialog();
            }
        });

        // Fills slots 1 to 4 only, matching the device numbering used by every loop in this class.
        for(int i=1; i<=4; i++)  ivSensors[i]=(ImageView) findViewById(ids[i]);

        initSensorsIds();

        // bleTargets is still null here, so this changes nothing and the icons keep their layout
        // images until the service binds.
        uiUpdateSensors();
        uiUpdateType();
        uiUpdateStatus();
        uiUpdateButtons();
    }

    private void initSensorsIds(){
        // NOMOV and NODATA both use the orange image, so the two states look alike on screen.
        imgSensorIds[1][STATUS_SNS_NOCFGD]= R.drawable.img_dev_1_off;
        imgSensorIds[1][STATUS_SNS_READY]=R.drawable.img_dev_1;
        imgSensorIds[1][STATUS_SNS_NOMOV]=R.drawable.img_dev_1_orange;
        imgSensorIds[1][STATUS_SNS_NODATA]=R.drawable.img_dev_1_orange;
        imgSensorIds[1][STATUS_SNS_DISC]=R.drawable.img_dev_1_red;

        imgSensorIds[2][STATUS_SNS_NOCFGD]=R.drawable.img_dev_2_off;
        imgSensorIds[2][STATUS_SNS_READY]=R.drawable.img_dev_2;
        imgSensorIds[2][STATUS_SNS_NOMOV]=R.drawable.img_dev_2_orange;
        imgSensorIds[2][STATUS_SNS_NODATA]=R.drawable.img_dev_2_orange;
        imgSensorIds[2][STATUS_SNS_DISC]=R.drawable.img_dev_2_red;

        imgSensorIds[3][STATUS_SNS_NOCFGD]=R.drawable.img_dev_3_off;
        imgSensorIds[3][STATUS_SNS_READY]=R.drawable.img_dev_3;
        imgSensorIds[3][STATUS_SNS_NOMOV]=R.drawable.img_dev_3_orange;
        imgSensorIds[3][STATUS_SNS_NODATA]=R.drawable.img_dev_3_orange;
        imgSensorIds[3][STATUS_SNS_DISC]=R.drawable.img_dev_3_red;

        imgSensorIds[4][STATUS_SNS_NOCFGD]=R.drawable.img_dev_4_off;
        imgSensorIds[4][STATUS_SNS_READY]=R.drawable.img_dev_4;
        imgSensorIds[4][STATUS_SNS_NOMOV]=R.drawable.img_dev_4_orange;
        imgSensorIds[4][STATUS_SNS_NODATA]=R.drawable.img_dev_4_orange;
        imgSensorIds[4][STATUS_SNS_DISC]=R.drawable.img_dev_4_red;
    }

    private void uiUpdateStatus(){
        // status is used directly as an index into strStatus.
        tvStatus.setText(strStatus[status]+"...");

        // Once an export has failed, the file count is no longer shown.
        if(errorExcel){
            tvFiles.setTextColor(getColor(R.color.PIKKU_RED));
            tvFiles.setText("ERROR");
        }else{
            tvFiles.setText(""+numberFiles);
        }

        // Only intervals mode shows progress, as finished intervals over the profile's total, for
        // example 2/5.
        if(capture_type==3) {
            tvIntervals.setText(""+intervals+"/"+selectedProfile.getCapture_intervals());
        }else{
            tvIntervals.setText("--");
        }
    }

    private void uiUpdateType(){
        // A mode other than 1 to 3 leaves the type label unchanged.
        switch(capture_type){
            case 1: tvType.setText(getString(R.string.option_capture_type_free)); break;
            case 2: tvType.setText(getString(R.string.option_capture_type_fixed)+" ("+selectedProfile.getCapture_time()+"s)"); break;
            case 3: tvType.setText(getString(R.string.option_capture_type_intervals)+" ("+selectedProfile.getCapture_time()+"s "+ getString(R.string.each)+" "+selectedProfile.getCapture_gap()+"s)"); break;
        }
        uiUpdateStatus();
    }

    /**
     * Runs on every timer tick and once after the service binds. It turns each device's sample
     * counter and error count into one of the five icon states.
     */
    private void uiUpdateSensors(){
        if(bleTargets!=null) {
            for (int i = 1; i <= 4; i++) {
                // Check if connected or disconnected.
                if(bleTargets[i]!=null) {
                    if (bleTargets[i].isConnected()) {
                        Log.d(TAG,"device:"+i+" Error:"+bleTargets[i].getSensorDevice().getErrorSamples()+" lastsample:"+lastSampleSensors[i]+" current:"+bleTargets[i].getSensorDevice().getNcurrentsample());
                        // A connected device whose configuration has not succeeded is shown as
                        // disconnected.
                        if (!bleTargets[i].cfg_ok) {
                            uiUpdateSensor(i, STATUS_SNS_DISC);
                        } else {
                            //check if no data arrive since last check
                            if (capturing && lastSampleSensors[i] >= bleTargets[i].getSensorDevice().getNcurrentsample()) {
                                Log.i(TAG,"Last:"+lastSampleSensors[i]+" Dev:"+bleTargets[i].getSensorDevice().getNcurrentsample());
                                // After a reset, the first tick without growth takes the current
                                // count as the new baseline instead of reporting no data. For
                                // example, on the first tick after start with last 0 and current
                                // 0, the baseline stays 0 and the flag clears. If the count is
                                // still 0 at the next tick, the device shows NODATA.
                                if(bleTargets[i].getSensorDevice().sampleReset){
                                    lastSampleSensors[i]=bleTargets[i].getSensorDevice().getNcurrentsample();
                                    bleTargets[i].getSensorDevice().sampleReset=false;
                                }else{
                                    // The image changes and the beep sounds only on the change to
                                    // NODATA.
                                    if (statusSensors[i] != STATUS_SNS_NODATA) uiUpdateSensor(i, STATUS_SNS_NODATA);
                                }
                                 } else {
                                // This branch is also reached whenever no capture is running, so
                                // idle devices are rated only by their error count.
                                lastSampleSensors[i] = bleTargets[i].getSensorDevice().getNcurrentsample();
                                // More than one error sample since the last tick shows no
                                // movement: 3 errors give NOMOV, while 1 gives READY. The count is
                                // zeroed either way, so each tick judges only the last second.
                                if (bleTargets[i].getSensorDevice().getErrorSamples()>1) {
                                    if (statusSensors[i] != STATUS_SNS_NOMOV) uiUpdateSensor(i, STATUS_SNS_NOMOV);
                                    bleTargets[i].getSensorDevice().setErrorSamples(0);
                                } else {
                                    if (statusSensors[i] != STATUS_SNS_READY) uiUpdateSensor(i, STATUS_SNS_READY);
                                    bleTargets[i].getSensorDevice().setErrorSamples(0);
                                }
                            }

                        }
                    } else if (statusSensors[i] != STATUS_SNS_DISC) uiUpdateSensor(i, STATUS_SNS_DISC);

                }else{
                    // A slot the service left empty is shown as not configured.
                    if(statusSensors[i]!=STATUS_SNS_NOCFGD) uiUpdateSensor(i, STATUS_SNS_NOCFGD);
                }
            }
        }
    }

    /**
     * Callers pass a device number from 1 to 4 and a sensor state constant. The stored state is
     * written only after the switch, so the beep test still sees the previous state.
     */
    private void uiUpdateSensor(int device, int type){
        Log.d(TAG,"Update Sensor "+device+" from "+statusSensors[device]+" to "+type);
        // If sensor is ready and try to change, beep!
        switch(type){
            case STATUS_SNS_NOCFGD:
            case STATUS_SNS_READY:
                ivSensors[device].setImageDrawable(getDrawable(imgSensorIds[device][type]));
                break;
            case STATUS_SNS_NOMOV:
                ivSensors[device].setImageDrawable(getDrawable(imgSensorIds[device][type]));
                break;
            case STATUS_SNS_NODATA:
            case STATUS_SNS_DISC:
                // Beeps only when a ready device drops, so repeated no-data or error reports on a
                // device that has already dropped stay silent.
                if(statusSensors[device]==STATUS_SNS_READY) playBeep(1,true);
                ivSensors[device].setImageDrawable(getDrawable(imgSensorIds[device][type]));
                break;
        }
        statusSensors[device]=type;
    }

    /**
     * Settings are locked while capturing or waiting for the next interval, and in those same
     * states the start image becomes the stop image.
     */
    private void uiUpdateButtons(){
        switch(status){
            case STATUS_CAPTURING:
            case STATUS_WAITING:
                btSettings.setActivated(false);
                btStart.setImageDrawable(getDrawable(R.drawable.btn_stop));
                break;
            case STATUS_IDLE:
            case STATUS_FINISHED:
            case STATUS_STOPPED:
                btStart.setImageDrawable(getDrawable(R.drawable.btn_start));
                btSettings.setActivated(true);
                break;
        }

    }

    /**
     * Does nothing while a capture is running. Turning buffering off first exports any samples
     * still buffered. The counter baselines and marks are then cleared and a zero write goes to
     * each connected device before buffering restarts.
     */
    private void actionStart(){
        if(!capturing) {
            Log.d(TAG, "ACTION START");
            disableStoreInSampleList();
            resetDevicesNSample();
            enableStoreInSampleList();
            // Modes 1 and 2 start the same way; they differ only in how the ticks and the stop are
            // handled.
            switch (capture_type) {
                case 2: // fixed time
                    seconds = 0;
                    status = STATUS_CAPTURING;
                    capturing = true;
                    tvSeconds.setActivated(true);
                    startTimer(timer_seconds);
                    break;
                case 1: // free
                    seconds = 0;
                    status = STATUS_CAPTURING;
                    capturing = true;
                    tvSeconds.setActivated(true);
                    startTimer(timer_seconds);
                    break;
                case 3: // intervals
                    tvSeconds.setActivated(true);
                    // A start from WAITING continues the series and keeps the interval count. Any
                    // other start begins a new series at zero.
                    if(status==STATUS_FINISHED||status==STATUS_IDLE||status==STATUS_STOPPED) intervals=0;
                    status = STATUS_CAPTURING;
                    capturing = true;
                    seconds = 0;
                    seconds_gap = 0;
                    startTimer(timer_seconds);
                    break;
            }
            uiUpdateStatus();
            uiUpdateButtons();
        }
    }

    /**
     * Runs while capturing, or after a button press has set STATUS_STOPPED even though nothing is
     * capturing, as in a gap between intervals. Turning buffering off exports the samples before
     * the status changes.
     */
    private void actionStop(){
        if(capturing||status==STATUS_STOPPED) {
            Log.d(TAG, "ACTION STOP");
            disableStoreInSampleList();


            switch (capture_type) {
                case 1: // free
                    // Free mode has no automatic stop, so this case is reached only from the
                    // button, and the STOPPED status set by the click becomes IDLE.
                    status = STATUS_IDLE;
                    capturing = false;
                    tvSeconds.setActivated(false);
                    stoptimertask();
                    break;
                case 2: // fixed time
                    // Reached from the button or from the tick that reaches the capture time.
                    // Either way the status becomes finished, and since capturing is now false, no
                    // later tick reschedules.
                    status = STATUS_FINISHED;
                    capturing = false;
                    capture_start = false;
                    tvSeconds.setActivated(false);
                    break;
                case 3: // intervals
                    // A button stop keeps STATUS_STOPPED. Otherwise the interval count, already
                    // raised by the tick, chooses between waiting and finishing. For example, with
                    // 3 intervals set, the first and second ends wait and the third finishes.
                    if(status!=STATUS_STOPPED) {
                        if (intervals < selectedProfile.getCapture_intervals()) {
                            status = STATUS_WAITING;
                        } else {
                            status = STATUS_FINISHED;
                            capture_start = false;
                        }
                    }
                    capturing = false;
                    // The gap countdown starts from the profile value each time an interval ends,
                    // once the interval is exported.
                    seconds_gap = selectedProfile.getCapture_gap();
                    // Only a wait restarts the clock. A finished or stopped series lets the timer
                    // end after its current tick.
                    if(status==STATUS_WAITING) startTimer(timer_seconds);

                    break;
            }
            uiUpdateStatus();
            uiUpdateButtons();
        }
    }



    /**
     * Replaces any running Timer with a fresh one, so at most one tick is pending. A task that
     * calls this from its own Timer cancels that Timer; java.util.Timer lets the running task
     * finish after such a cancel.
     */
    public synchronized void startTimer(int timer_seconds){
        //set a new Timer
        stoptimertask();
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();
        //run the TimerTask once after the given delay in ms
        timer.schedule(timerTask, timer_seconds);

    }


    /**
     * Cancelling drops any pending tick. Setting timer to null is what stops an already running
     * tick from rescheduling itself.
     */
    public synchronized void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each tick is a one-shot task that reschedules itself through startTimer, so the clock stops
     * as soon as a branch does not call startTimer again. Every reschedule cancels the old Timer
     * and creates a new one, and only while timer is set, so a stop that ran first is kept. The
     * counters are written on this timer thread and read on the UI thread.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                switch(capture_type){
                    case 1: // free
                        if(capturing){
                            // Free mode counts up with no limit until the button stops it.
                            seconds++;
                            synchronized (CaptureActivity.this) { if (timer != null) startTimer(timer_seconds); }
                        }
                        break;
                    case 2: // fixed time
                        if(capturing){
                            seconds++;
                            // Ticking continues while seconds is below the capture time. The tick
                            // that reaches it posts the stop and does not reschedule.
                            if(seconds<selectedProfile.getCapture_time()) {
                                synchronized (CaptureActivity.this) { if (timer != null) startTimer(timer_seconds); }
                            }else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        actionStop();
                                    }
                                });
                            }
                        }
                        break;
                    case 3: // intervals

                        if(capturing){

                            seconds++;
                            // For example, with a capture time of 10, the tenth tick raises
                            // intervals and posts the stop.
                            if(seconds>=selectedProfile.getCapture_time()) {

                                intervals++;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        actionStop();
                                    }
                                });
                                // The timer is not rescheduled here, so no tick counts this interval
                                // again while actionStop waits or exports. actionStop starts the gap
                                // countdown unless this was the last interval.
                            }else{
                                synchronized (CaptureActivity.this) { if (timer != null) startTimer(timer_seconds); }
                            }
                        } else {
                            // A stop pressed during the gap ends the countdown, because the tick
                            // then neither counts nor reschedules.
                            if(status!=STATUS_STOPPED) {
                                // Counts down from the gap set in actionStop. For example, a gap
                                // of 5 posts actionStart on the fifth tick, and actionStart
                                // restarts the timer.
                                seconds_gap--;
                                if(seconds_gap<=0){
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            actionStart();
                                        }
                                    });
                                }else {
                                    synchronized (CaptureActivity.this) { if (timer != null) startTimer(timer_seconds); }
                                }
                            }
                        }

                        break;


                }

                //send the update to the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        uiUpdateSensors();
                        if(capture_type==3 && status==STATUS_WAITING) {
                            tvSeconds.setText(seconds_gap + " s");
                        }else{
                            tvSeconds.setText(seconds + " s");
                        }
                    }
                });
                Log.d(TAG,"Seconds:"+seconds+" Gap:"+seconds_gap+" Intervals:"+intervals);
            }
        };
    }


    // See when a device is ready and configured
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,intent.getAction());
            // The device extra is used directly as an index into the per-device arrays, so senders
            // must pass 1 to 4.
            if(intent.getAction().equals("PIKKU_BLE_READY")){
                int device=intent.getIntExtra("device",-1);
                if(statusSensors[device]!=STATUS_SNS_READY) uiUpdateSensor(device,STATUS_SNS_READY);
            }else if(intent.getAction().equals("PIKKU_BLE_DISC")){
                int device=intent.getIntExtra("device",-1);
                if(statusSensors[device]!=STATUS_SNS_DISC) uiUpdateSensor(device,STATUS_SNS_DISC);
            }else if(intent.getAction().equals("PIKKU_BLE_ERROR")){
                int device=intent.getIntExtra("device",-1);
                // An error always redraws the device as disconnected, even if it already is, but
                // uiUpdateSensor beeps only when the device was ready.
                uiUpdateSensor(device,STATUS_SNS_DISC);
            }

        }
    };


    /*****************************************************

     BLE Service functions


     *****************************************************/
    private void setDevicesCfg(){
        // Only connected devices are configured; this is called when the service binds.
        for(int i=1; i<=4; i++) if(bleTargets[i]!=null && bleTargets[i].isConnected()) configureDevice(i);

    }

    private void resetDevicesNSample(){
        byte[] RESET={0,0,0,0};
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) {
                    lastSampleSensors[i] = 0;
                    // sampleReset tells uiUpdateSensors to accept the next counter value as its
                    // baseline instead of flagging missing data.
                    bleTargets[i].getSensorDevice().sampleReset=true;
                    bleTargets[i].getSensorDevice().setErrorSamples(0);
                    Log.i(TAG, "Last:" + lastSampleSensors[i] + " Dev:" + bleTargets[i].getSensorDevice().getNcurrentsample());
                    if (bleTargets[i].isConnected()) {
                        bleTargets[i].writeChar("ff3d", RESET);
                    }
                }
            }
        // Marks refer to sample numbers of the previous run, so they are dropped along with the
        // counters.
        marksList.clear();
        mark=0;
        tvLabel.setText(""+mark);
    }

    private int getCurrentNSample(){
        int res=0;
        if(bleTargets==null) return res;
        // Scans devices in order 1 to 4 and takes the first that is connected and shown as ready,
        // so the result comes from one device only.
        for(int i=1; i<=4; i++)
            if(bleTargets[i]!=null && bleTargets[i].isConnected() && statusSensors[i]==STATUS_SNS_READY) {
                res=bleTargets[i].getSensorDevice().getNcurrentsample();
                break;
            }
        return res;
    }

    private void enableStoreInSampleList(){
        if(!buffering) {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) {
                    // Only slots the service filled are switched. The targets must already be
                    // bound, which the start button checks.
                    bleTargets[i].setStoreInSampleList(true);
                }
            }
            buffering=true;
        }
    }

    private void disableStoreInSampleList(){
        if(buffering) {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) {
                    bleTargets[i].setStoreInSampleList(false);
                }
            }
            buffering=false;
            // Exports right after buffering stops. Each buffered run therefore gets one export
            // attempt, whether it ended by the button, by time or at an interval end.
            exportToXLS();
        }
    }


    @Override
    public void initWhenConnected(){
        Log.d(TAG,"Service Bound");

        // Targets arrive only here. The icons are drawn first, then every connected device is
        // configured from the profile.
        bleTargets=mBoundService.getTargets();
        uiUpdateSensors();
        setDevicesCfg();

    }


    /*****************************************************

     BLE High Priority Connection Functions

     *****************************************************/

    private void setHighPriority(boolean hiPriority){
        // Both priority helpers skip slots that are empty or not connected.
        for(int i=1; i<=4;i++)
            if(bleTargets[i]!=null && bleTargets[i].isConnected())
                bleTargets[i].setHighPriority(hiPriority);
    }

    private void setConnectionPriority(int priority){
        for (int i=1; i<=4; i++){
            if (bleTargets[i] != null && bleTargets[i].isConnected()){
                bleTargets[i].requestPriority(priority);
            }
        }

    }




    /*****************************************************
     Excel Functions
     *****************************************************/

    private void exportToXLS(){
        // Both code fields must hold integers, or the export fails and the samples are kept. For
        // example, codes "3" and "12" with numberFiles 0 give "03_12_00".
        String caseNum;
        try {
            caseNum=String.format("%02d",Integer.valueOf(tvCode1.getText().toString()))+"_"+String.format("%02d",Integer.valueOf(tvCode2.getText().toString()))+"_"+String.format("%02d",numberFiles) ;
        } catch (NumberFormatException e) {
            showMessage("XLS:Error");
            return;
        }
        // The export reads the device targets and this run's marks.
        ExcelExport exportXLS=new ExcelExport(bleTargets);
        exportXLS.setLabelList(marksList);
        String res=
                exportXLS.generate(caseNum);
        if(res.contains("Error")) errorExcel=true;
        // Advances even when the result reports an error, so the next export gets the next number.
        numberFiles++;
        uiUpdateStatus();
        showMessage("XLS:"+res);

    }



    public void showCaptureSettingsDialog(){
        CaptureSettingsDialog dialog =new CaptureSettingsDialog();
        dialog=CaptureSettingsDialog.newInstance();
        dialog.setSettings(selectedProfile.getCapture_type(), selectedProfile.getCapture_time(), selectedProfile.getCapture_intervals(), selectedProfile.getCapture_gap());
        dialog.show(getFragmentManager(),"Graphs");
    }

    @Override
    public void onDialogOk(int type, int time, int intervals, int gap) {
        // User touched the dialog's OK button

        Log.d(TAG,"type:"+type+" Time:"+time+" Intervals:"+intervals+" Gap:"+gap);
        // The mode takes effect at the next start. The dialog opens only while idle, finished or
        // stopped, so a running capture never switches mode.
        capture_type=type;
        time_x_interval=time;
        selectedProfile.setCapture_type(type);
        selectedProfile.setCapture_time(time);
        selectedProfile.setCapture_intervals(intervals);
        selectedProfile.setCapture_gap(gap);
        // Saved to the database at once, so later loads of this profile see these values.
        profileDao.update(selectedProfile);
        uiUpdateType();

    }

    @Override
    public void onDialogCancel() {
        // User touched the dialog's Cancel button
    }

    /*****************************************************

     Settings functions

     *****************************************************/
   private void configureDevice(int device){
       // Every device gets the same period, chosen from the profile's parameter type.
       int period=getCapturePeriod();
       bleTargets[device].getSensorDevice().snsCfg.setMpuMode((byte)0x01);

       switch(device) {
           case 1:
               // Each device reads its own accelerometer, gyroscope and magnetometer settings from
               // the profile, while the two config values and the period are shared.
               bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg(
                       selectedProfile.getSensor_acel_dev1().byteValue(),
                       selectedProfile.getSensor_gyro_dev1().byteValue(),
                       selectedProfile.getSensor_magnet_dev1().byteValue(),
                       selectedProfile.getSensor_acel_config().byteValue(),
                       selectedProfile.getSensor_gyro_config().byteValue(),
                       period,
                       (byte) 2);
               break;
           case 2:
               bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg(
                       selectedProfile.getSensor_acel_dev2().byteValue(),
                       selectedProfile.getSensor_gyro_dev2().byteValue(),
                       selectedProfile.getSensor_magnet_dev2().byteValue(),
                       selectedProfile.getSensor_acel_config().byteValue(),
                       selectedProfile.getSensor_gyro_config().byteValue(),
                       period,
                       (byte) 2);
               break;
           case 3:
               bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg(
                       selectedProfile.getSensor_acel_dev3().byteValue(),
                       selectedProfile.getSensor_gyro_dev3().byteValue(),
                       selectedProfile.getSensor_magnet_dev3().byteValue(),
                       selectedProfile.getSensor_acel_config().byteValue(),
                       selectedProfile.getSensor_gyro_config().byteValue(),
                       period,
                       (byte) 2);
               break;
           case 4:
               bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg(
                       selectedProfile.getSensor_acel_dev4().byteValue(),
                       selectedProfile.getSensor_gyro_dev4().byteValue(),
                       selectedProfile.getSensor_magnet_dev4().byteValue(),
                       selectedProfile.getSensor_acel_config().byteValue(),
                       selectedProfile.getSensor_gyro_config().byteValue(),
                       period,
                       (byte) 2);
               break;
       }
       // createOrders runs only after every setting above has been set, and before cfgMPU on the
       // same device.
       bleTargets[device].getSensorDevice().snsCfg.createOrders();
       bleTargets[device].cfgMPU();

   }

    private int getCapturePeriod(){
        // Parameter types 0 to 3 map to 50, 36, 30 and 26. Any other value falls back to 50, the
        // same as type 0.
        switch (selectedProfile.getParameter_type()){
            case 0: return 50;
            case 1: return 36;
            case 2: return 30;
            case 3: return 26;
            default: return 50;
        }
    }

    /**
     * beep is passed as the SoundPool sound id. When high is true the loop count is 5, so the
     * sound repeats five more times; otherwise it plays once.
     */
    private static void playBeep(int beep, boolean high){
        if(high) {
            soundPool.play(beep, 1, 1, 1, 5, 1);
        }else{
            soundPool.play(beep, 1, 1, 1, 0, 1);
        }
    }
}
