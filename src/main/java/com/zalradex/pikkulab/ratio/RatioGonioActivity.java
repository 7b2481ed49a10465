/*
 * Runs a goniometer screen where the user picks one of four tests in a spinner, an option in a
 * radio group, and one of four BLE sensor devices, and sees angles that arrive as LAB_RESULT local
 * broadcasts for that device. The receiver keeps the incoming angle arrays and calls updateUI.
 * updateUI formats them, redraws an arc and keeps the latest absolute readings in session_current.
 * The save icon copies those readings into the session_results row of the current test, and the
 * PDF icon hands all rows to GonioPDF and opens the file. Devices are set up in initWhenConnected
 * once the bound service supplies its targets, and again through setDevicesCfg whenever the test
 * or the device changes. A back press asks for confirmation until a report has been written, and
 * onDestroy unregisters the receiver, stops the timer chain and turns post-processing off before
 * unbinding.
 */
package com.zalradex.pikkulab.ratio;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.cfg.ConfirmDialog;
import com.zalradex.pikkulab.cfg.DeviceChoiceDialog;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.sns.LabSensorManager;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both dialog listener interfaces. DeviceChoiceDialog reports the chosen device through
 * onDialogOk, and ConfirmDialog reports the exit choice through onDialogPositiveClick and
 * onDialogNegativeClick.
 */
public class RatioGonioActivity extends MainBase implements DeviceChoiceDialog.DeviceChoiceDialogListener,
ConfirmDialog.ConfirmDialogListener {

    String TAG = "RatioDin";
    //********************** UI WIDGETS **********************
    private ImageView ivSetDevice;
    private ImageView ivPause;
    private ImageView ivReset;
    private ImageView ivOffset;
    /**
     * Its activated state marks whether session_current has been copied into session_results since
     * the last change. resetCurrentValues, a leg change and a device-reading reset through the
     * radio group clear it, and saveCurrenTestResults sets it.
     */
    private ImageView ivSaved;
    private Spinner spTests;
    private ImageView ivOk;
    private ImageView ivPdf;

    private RadioGroup rgLegs;
    private RadioButton rbLeft;
    private RadioButton rbRight;

    private TextView tvLocation;
    private TextView tvAngle;
    private TextView tvAngle_l;
    private TextView tvAngle_r;

    /**
     * Shared 300x300 white outline that drawArcZY puts under every arc. uiInit builds it, so it
     * must exist before the first arc is drawn.
     */
    ShapeDrawable smallerCircle;
    private ImageView arcZY;
    private ImageView ivPicture;

    private ImageView ivNumber;
    private TextView tvLeftValue;
    private TextView tvRightValue;
    //********************** PARAMETERS **********************
    private String[] locationPikku;
    /**
     * Arrays from the last LAB_RESULT for the selected device. updateUI reads indices 0, 1, 2 and
     * 4, so each must hold at least five values. They stay null until the first matching
     * broadcast.
     */
    private float[] angZY;
    private float[] angXY;
    private float[] rotation;
    private SessionProfile selectedProfile;
    /**
     * One row per test, indexed by currentTest. Each row holds the saved first-option pair in 0
     * and 1 and the second-option pair in 2 and 3. Rows never saved stay at zero and are still
     * passed to the report.
     */
    private float [][] session_results = new float[NUMBER_TESTS][4];
    /**
     * Latest absolute readings of the current test, written by updateUI. In each pair the first
     * value is the one shown in tvAngle_r and the second the one in tvAngle_l. Indices 0 and 1
     * belong to the right (or side) option and 2 and 3 to the left (or front) option.
     */
    private float [] session_current = new float[4];
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Delay in milliseconds passed to Timer.schedule, so 1000 makes the timer task run about once
     * a second.
     */
    private int timer_seconds = 1000;
    //********************** BUTTON NUMBERS **********************
    public static final int OFFSET_BUTTON = 1;
    public static final int RESET_BUTTON = 2;
    /**
     * Mirrors the activated state of ivOffset and is sent to the sensor manager for the selected
     * device; initScreenData clears it when the device changes.
     */
    boolean offsetOn = false;
    boolean pauseOn = false;
    /**
     * Selected sensor, 1 to 4, used directly as the index into bleTargets. DeviceChoiceDialog
     * works with 0 to 3, hence the +1 and -1 conversions. Only broadcasts whose LAB_DEV equals
     * this value are shown.
     */
    private int number =1;

    //********************** BLUETOOTH CONNECTION **********************
    private LabSensorManager labSensorManager = new LabSensorManager(this, 0,false);
    /**
     * Filled in initWhenConnected and read at indices 1 to 4, so index 0 is never used and the
     * array needs at least five slots. It is null before the service hands over its targets, which
     * setDevicesCfg, disablePostProcess and onDialogOk check for.
     */
    BlueRemDevice bleTargets[];

    // Variable to know which test is selected. It matches with the position in the spinner
    // It must start in 0
    private int currentTest =0;
    // Variables to know which leg is selected
    public final static int RIGHT_LEG = 0;
    /**
     * RIGHT_LEG and LEFT_LEG equal the first index of each option's pair in session_current and
     * session_results.
     */
    public final static int LEFT_LEG = 2;
    public final static int TEST_LEG_DIS_STRETCHER = 0;
    public final static int TEST_LEG_DIS_SEAT = 1;
    public final static int TEST_LEG_CHARGED_FOOT = 2;
    public final static int TEST_HEAD = 3;
    /**
     * Sizes the rows of session_results. The test constants above are spinner positions, so the
     * spinner must offer no more than this many entries.
     */
    public final static int NUMBER_TESTS = 4;

    // pdf report
    private boolean pdfGenerated = false;
    //********************** METHODS **********************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before uiInit looks up views. uiInit runs before the receiver is
        // registered, so every view and smallerCircle exists when the first LAB_RESULT is handled.
        setContentView(R.layout.activity_goniometer);
        // Get the selected profile
        PikkulabApplication appState = (PikkulabApplication) getApplicationContext();
        selectedProfile = appState.getDaoSession().getSessionProfileDao()
                .load(((PikkulabApplication) getApplicationContext()).getCurrentProfile());

        // UI initialization
        uiInit();
        //Set Local Broadcast Manager
        setLocalBroadcast();
        //Initialized timer to control widget changes
        startTimer(timer_seconds);
    }
    //------------------------------------------------------
    // STANDARD METHODS
    //------------------------------------------------------
    @Override
    public void onDestroy() {
        Log.i("SensorsMain", "onDestroy");
        // Unregistering first stops further LAB_RESULT broadcasts from reaching updateUI while the
        // activity is torn down. stoptimertask then ends the reschedule chain, and
        // disablePostProcess switches device post-processing off before the service is unbound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stoptimertask();
        disablePostProcess();
        doUnbindService();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        Log.i("SensorsMain", "onResume");
        super.onResume();
    }
    @Override
    public void onPause() {super.onPause();}
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // If the user tries to get out the activity and the report has not been generated and saved, show the warning dialog
        if(!pdfGenerated){showConfirmDialog();}
        // if the report has already been created then leave the activity
        else {finish();}
    }

    /**
     * Looks up every view and wires the click, selection and radio listeners. It ends by building
     * smallerCircle, which drawArcZY layers under each arc.
     */
    private void uiInit() {

        ivSetDevice = (ImageView) findViewById(R.id.ivSettings);
        ivSetDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceChoiceDialog();
            }
        });

        ivOffset = (ImageView) findViewById(R.id.tvOffset);
        ivPause = (ImageView) findViewById(R.id.tvPause);
        ivReset = (ImageView) findViewById(R.id.tvReset);
        ivSaved = (ImageView) findViewById(R.id.ivSaved);
        ivSaved.setActivated(false);
        ivNumber = (ImageView) findViewById(R.id.ivNumber);
        spTests = (Spinner) findViewById(R.id.spGonioTests);

        // Set the adapter for the spinner
        setAdapterTests();

        // A new test zeroes session_current, so readings from the previous test never reach the
        // new test's row. Results already saved in session_results for other tests are kept.
        spTests.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                currentTest = position;

                // Set Devices configuration for the device
                setDevicesCfg();
                // Reset the values to zero
                resetCurrentValues();
                // Set the UI for the new test
                setScreenForTest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });


        tvAngle_r = (TextView) findViewById(R.id.tvAngleZY_r);
        tvAngle_l = (TextView) findViewById(R.id.tvAngleZY_l);
        tvAngle = (TextView) findViewById(R.id.tvAngleZY);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvLeftValue = (TextView) findViewById(R.id.tvLeftValue);
        tvRightValue = (TextView) findViewById(R.id.tvRightValue);
        arcZY = (ImageView) findViewById(R.id.arcZY);
        ivPicture = (ImageView) findViewById(R.id.ivTestPicture);
        rgLegs = (RadioGroup) findViewById(R.id.rgLegs);
        rbRight = (RadioButton) findViewById(R.id.rbRight);
        rbRight.setChecked(true); // The default button is the right one
        rbLeft = (RadioButton) findViewById(R.id.rbLeft);
        // A leg change resets the selected device's reading and clears the saved mark.
        // session_current keeps both pairs, so a later save stores the last readings of both legs
        // together.
        rgLegs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                labSensorManager.setReset(number, true);
                ivSaved.setActivated(false);
                setTextOfValues();
            }
        });
        // One flag drives both the icon state and the offset on the selected device, so the two
        // stay in step until initScreenData clears both.
        ivOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offsetOn = !offsetOn;
                ivOffset.setActivated(offsetOn);
                labSensorManager.setOffset(number, offsetOn);
            }
        });

        // Only the flag and the icon change here; nothing is sent to the device.
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseOn = !pauseOn;
                ivPause.setActivated(pauseOn);
            }
        });

        // Unlike resetCurrentValues, this resets only the device reading; session_current and the
        // saved mark stay as they are.
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labSensorManager.setReset(number, true);
            }
        });

        locationPikku = getResources().getStringArray(R.array.goniometer_location);
        ivOk = (ImageView) findViewById(R.id.ivOk);
        // The snackbar is queued first, and then the current readings are copied into the row of
        // the selected test.
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, getString(R.string.action_session_saving), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                saveCurrenTestResults();
            }
        });

        ivPdf= (ImageView) findViewById(R.id.ivPdf);
        // The report is built synchronously inside the click handler, right after the snackbar is
        // queued.
        ivPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, getString(R.string.action_session_creating_report), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                createReport();
            }
        });

        // Set Circle shape for arc
        smallerCircle = new ShapeDrawable(new OvalShape());
        smallerCircle.setIntrinsicHeight(300);
        smallerCircle.setIntrinsicWidth(300);
        smallerCircle.getPaint().setColor(Color.WHITE);
        smallerCircle.getPaint().setStyle(Paint.Style.STROKE);
        smallerCircle.getPaint().setStrokeWidth(1f);
    }

    /**
     * LocalBroadcastManager delivers to its receivers on the main thread, so onReceive can update
     * views directly.
     */
    private void setLocalBroadcast() {
        IntentFilter filter = new IntentFilter("LAB_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    //--------------------------------------------------------------------------------------
    // TIMER METHODS
    //--------------------------------------------------------------------------------------
    /*----------------Init Timer-----------------*/
    public synchronized void startTimer(int tiempo) {
        //set a new Timer

        stoptimertask();
        // startTimer first cancels any earlier Timer, so only one chain runs at a time. A new
        // Timer is created each time because a cancelled Timer accepts no further tasks. It then
        // schedules a single run after tiempo milliseconds, and that run calls startTimer again.
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the timer to run once after the given delay
        timer.schedule(timerTask, tiempo );
    }

    /**
     * Setting timer to null is what ends the chain, because the task checks it under the same lock
     * before rescheduling. Cancelling a Timer from inside its own task lets that run finish, so
     * each tick replaces the Timer and its background thread.
     */
    public synchronized void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The task only reschedules. run takes the activity's monitor, the same one startTimer and
     * stoptimertask lock, so a stop cannot fall between the null check and the new schedule.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Reschedule the timer, unless stoptimertask has ended the chain
                synchronized (RatioGonioActivity.this) { if (timer != null) startTimer(timer_seconds); }
            }

        };
    }

    //--------------------------------------------------------------------------------------
    // BLE BLUETOOTH METHODS
    //--------------------------------------------------------------------------------------
    @Override
    public void initWhenConnected() {

        // Each non-null device receives the sensor manager and has post-processing switched on.
        // The selected device is then configured for the current test.
        bleTargets= mBoundService.getTargets();

        if (bleTargets!=null)
            registerManager();
        enablePostProcess();
        setDevicesCfg();
    }

    private void registerManager(){
        // Slots 1 to 4 are visited and empty slots are skipped, so a device missing from the
        // service is simply left out.
        for (int i = 1; i <=4; i++) {
            if (bleTargets[i] != null) {
                bleTargets[i].registerSensorManager(labSensorManager);
            }
        }
    }

    private void enablePostProcess(){
        for(int i = 1; i <= 4; i++)
            if(bleTargets[i]!=null)
                bleTargets[i].setPostProcessValues(true);

    }

    private void disablePostProcess(){
        //Nothing to disable if the devices were never received
        if (bleTargets == null) return;
        for (int i= 1; i <= 4; i++ )
            if(bleTargets[i]!=null)
                bleTargets[i].setPostProcessValues(false);
    }

    /**
     * Repeats registration and post-processing for a single device index, and expects bleTargets
     * to be already set.
     */
    private void reEnableDevice(int device){
        if(bleTargets[device]!=null) {
            bleTargets[device].registerSensorManager(labSensorManager);
            bleTargets[device].setPostProcessValues(true);
        }
    }

    /**
     * Only connected devices are touched. The selected one is configured for currentTest, and each
     * other connected one gets enableDataFromMPU(0). This runs from initWhenConnected, on a test
     * change and on a device change.
     */
    private void setDevicesCfg(){
        // Join the requirement for all tests in the same function
        // Before the service is bound there is nothing to configure; initWhenConnected does it.
        if (bleTargets == null) return;

        for (int i = 1; i <= 4; i++) {
            // Configure the "main" device, the one that shows its info, and disable the IMU data of the rest
            if (bleTargets[i] != null && bleTargets[i].isConnected()) {
                if (i == number) {
                    labSensorManager.setRotationZeroMagnet(number, false);
                    configureDevice(i);
                } else {
                    bleTargets[i].enableDataFromMPU((byte) 0);
                }
            }
        }
    }

    private void configureDevice(int device){
        // All four cases stage the same settings on snsCfg, build the orders and send them with
        // cfgMPU. They differ only in the sixth setSensorsCfg argument, which is 50 for the
        // charged-foot test and 200 for the others. A currentTest outside 0 to 3 sends nothing.
        switch (currentTest){
            case (TEST_LEG_DIS_STRETCHER):
                bleTargets[device].getSensorDevice().snsCfg.setMpuMode((byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg((byte) 0x07, (byte) 0x38, (byte) 0x40, (byte) 0x08, (byte) 0x10, 200, (byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.createOrders();
                bleTargets[device].cfgMPU();
                break;
            case (TEST_LEG_DIS_SEAT):
                bleTargets[device].getSensorDevice().snsCfg.setMpuMode((byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg((byte) 0x07, (byte) 0x38, (byte) 0x40, (byte) 0x08, (byte) 0x10, 200, (byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.createOrders();
                bleTargets[device].cfgMPU();
                break;
            case(TEST_LEG_CHARGED_FOOT):
                bleTargets[device].getSensorDevice().snsCfg.setMpuMode((byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg((byte) 0x07, (byte) 0x38, (byte) 0x40, (byte) 0x08, (byte) 0x10, 50, (byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.createOrders();
                bleTargets[device].cfgMPU();
                break;
            case(TEST_HEAD):
                bleTargets[device].getSensorDevice().snsCfg.setMpuMode((byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg((byte) 0x07, (byte) 0x38, (byte) 0x40, (byte) 0x08, (byte) 0x10, 200, (byte) 1);
                bleTargets[device].getSensorDevice().snsCfg.createOrders();
                bleTargets[device].cfgMPU();
                break;
        }
    }
    //--------------------------------------------------------------------------------------
    // INTERFACE METHODS
    //--------------------------------------------------------------------------------------
    private void updateUI() {

        // Each case shows index 0 in the centre and draws it as the arc, with index 4 as the arc
        // offset. Values are shown and stored as absolute values, formatted with Locale.UK so the
        // decimal separator is a dot: angZY[2] of -12.34 shows as 12.3º.
        switch (currentTest){
            case (TEST_LEG_DIS_STRETCHER):
                tvAngle_r.setText(String.format(Locale.UK,"%.1f",Math.abs(angZY[2]))+"º");
                // The stretcher and head tests start the arc from 270, and the seat and
                // charged-foot tests start it from 90.
                drawArcZY((int) angZY[0],(int) angZY[4], 1, 270);
                tvAngle.setText(String.format(Locale.UK,"%.1f",Math.abs(angZY[0]))+"º");
                tvAngle_l.setText(String.format(Locale.UK,"%.1f",Math.abs(angZY[1]))+"º");
                // Right-leg readings fill indices 0 and 1 and left-leg readings fill 2 and 3; the
                // other pair keeps its last values.
                if(rbRight.isChecked()) {
                    session_current[0] = Math.abs(angZY[2]);
                    session_current[1] = Math.abs(angZY[1]);
                } else {
                    session_current[2] = Math.abs(angZY[2]);
                    session_current[3] = Math.abs(angZY[1]);
                }
                break;
            case (TEST_LEG_DIS_SEAT):
                // Here index 2 goes to tvAngle_l and index 1 to tvAngle_r, the reverse of the
                // stretcher test. The stored pair follows the views: index 1 first, then index 2.
                tvAngle_l.setText(String.format(Locale.UK,"%.1f",Math.abs(angZY[2]))+"º");
                drawArcZY((int) angZY[0],(int) angZY[4], 1, 90 );
                tvAngle.setText(String.format(Locale.UK,"%.1f",Math.abs(angZY[0]))+"º");
                tvAngle_r.setText(String.format(Locale.UK, "%.1f",Math.abs(angZY[1]))+"º");
                if (rbRight.isChecked()) {
                    session_current[0] = Math.abs(angZY[1]);
                    session_current[1] = Math.abs(angZY[2]);
                } else {
                    session_current[2] = Math.abs(angZY[1]);
                    session_current[3] = Math.abs(angZY[2]);
                }
                break;
            case(TEST_LEG_CHARGED_FOOT):
                // This test reads the ANG_ZX array kept in rotation instead of angZY.
                tvAngle_l.setText(String.format(Locale.UK,"%.1f",Math.abs(rotation[2]))+"º");
                drawArcZY((int) rotation[0],(int) rotation[4], 1, 90 );
                tvAngle.setText(String.format(Locale.UK,"%.1f",Math.abs(rotation[0]))+"º");
                tvAngle_r.setText(String.format(Locale.UK, "%.1f",Math.abs(rotation[1]))+"º");
                if (rbRight.isChecked()){
                    session_current[0] = Math.abs(rotation[1]);
                    session_current[1] = Math.abs(rotation[2]);
                } else {
                    session_current[2] = Math.abs(rotation[1]);
                    session_current[3] = Math.abs(rotation[2]);
                }
                break;
            case(TEST_HEAD):
                // The head test chooses the array by option: angZY for the first (side) option and
                // angXY for the second (front) option. Both use the same view and storage layout
                // as the stretcher test.
                if (rbRight.isChecked()){
                    tvAngle_r.setText(String.format(Locale.UK, "%.1f", Math.abs(angZY[2]))+"º");
                    drawArcZY((int) angZY[0],(int) angZY[4], 1, 270);
                    tvAngle.setText(String.format(Locale.UK,"%.1f",Math.abs(angZY[0]))+"º");
                    tvAngle_l.setText(String.format(Locale.UK, "%.1f",Math.abs(angZY[1]))+"º");
                    session_current[0] = Math.abs(angZY[2]);
                    session_current[1] = Math.abs(angZY[1]);
                } else {
                    tvAngle_r.setText(String.format(Locale.UK, "%.1f", Math.abs(angXY[2]))+"º");
                    drawArcZY((int) angXY[0],(int) angXY[4], 1, 270);
                    tvAngle.setText(String.format(Locale.UK,"%.1f",Math.abs(angXY[0]))+"º");
                    tvAngle_l.setText(String.format(Locale.UK, "%.1f",Math.abs(angXY[1]))+"º");
                    session_current[2] = Math.abs(angXY[2]);
                    session_current[3] = Math.abs(angXY[1]);
                }
                break;
        }
    }

    /**
     * Builds a fresh arc on each call and stacks it over smallerCircle in a LayerDrawable. value
     * is the sweep in degrees, and the start is offset turned by rotate. Only state 1 colours the
     * arc and places it on arcZY; any other state builds the layers but leaves the view unchanged.
     */
    private void drawArcZY(int value, int offset, int state, int  rotate){
        ArcShape dr; // Draw an arc
        // Java % keeps the sign of offset. With rotate 270, offset 30 gives 300; with rotate 90, offset
        // -100 gives -10. The sweep is the angle cast to int, so 12.9 becomes 12.
        int initial = (offset+rotate)%360; // rotate the initial
        dr = new ArcShape(initial,value);
        ShapeDrawable shapeDrawable = new ShapeDrawable(dr);
        shapeDrawable.setIntrinsicHeight(300);
        shapeDrawable.setIntrinsicWidth(300);

        Drawable[] drawable = new Drawable[2];
        drawable[0] = smallerCircle;
        drawable[1] = shapeDrawable;
        LayerDrawable layerDr = new LayerDrawable(drawable);
        switch (state){
            case 1:
                shapeDrawable.getPaint().setColor(getColor(R.color.WHITE));
                arcZY.setImageDrawable(layerDr);
                break;
        }
    }

    // Function that sets the text on the right and left buttons depending on the test selected
    // and on the leg that is being studied
    private void setTextOfValues(){

        // Swaps the two side labels between internal and external for each leg; the seat test uses
        // the opposite order from the stretcher and charged-foot tests. For the head test it also
        // switches the picture, since each option has its own image.
        switch(currentTest){
            case(TEST_LEG_DIS_STRETCHER):
                if (rbRight.isChecked()){
                    tvRightValue.setText(getString(R.string.internal));
                    tvLeftValue.setText(getString(R.string.external));
                } else {
                    tvRightValue.setText(getString(R.string.external));
                    tvLeftValue.setText(getString(R.string.internal));
                }
                break;
            case (TEST_LEG_DIS_SEAT):
                if(rbRight.isChecked()) {
                    tvRightValue.setText(getString(R.string.external));
                    tvLeftValue.setText(getString(R.string.internal));
                } else {
                    tvRightValue.setText(getString(R.string.internal));
                    tvLeftValue.setText(getString(R.string.external));
                }
                break;
            case (TEST_LEG_CHARGED_FOOT):
                if (rbRight.isChecked()){
                    tvRightValue.setText(getString(R.string.internal));
                    tvLeftValue.setText(getString(R.string.external));
                } else {
                    tvRightValue.setText(getString(R.string.external));
                    tvLeftValue.setText(getString(R.string.internal));
                }
                break;
            case(TEST_HEAD):
                if (rbRight.isChecked()){
                    tvRightValue.setText(getString(R.string.left));
                    tvLeftValue.setText(getString(R.string.right));
                    ivPicture.setImageDrawable(getDrawable(R.drawable.gonio_head));
                } else {
                    tvRightValue.setText(getString(R.string.back));
                    tvLeftValue.setText(getString(R.string.front));
                    ivPicture.setImageDrawable(getDrawable(R.drawable.gonio_head_2));
                }
                break;
        }
    }


    // This function sets the information on the spinner using as source the information in the strings.xml
    private void setAdapterTests(){
        // Get the array with the information
        String[] tests = getResources().getStringArray(R.array.goniometer_tests);
        // Convert it to an adapter
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, R.layout.form_spinner_item_small, tests);

        // The chosen position becomes currentTest, so the order of goniometer_tests must follow
        // the test constants.
        spTests.setAdapter(spinnerArrayAdapter);
    }

    // Function to reset the values to zero
    private void resetCurrentValues(){

        // Resets the device reading, clears both pairs and drops the saved mark, so nothing from
        // before the reset can be saved.
        labSensorManager.setReset(number, true);
        session_current[0] = 0;
        session_current[1] = 0;
        session_current[2] = 0;
        session_current[3] = 0;

        ivSaved.setActivated(false); // Set saved button as deactivated
    }

    private void setScreenForTest(){

        // Forcing the first option fires the radio listener only when the second option was
        // checked before. In that case the device is reset and the labels are set an extra time.
        rbRight.setChecked(true); // On the change of tests, the default option is right
        switch(currentTest){
            case (TEST_LEG_DIS_STRETCHER):
                rgLegs.setVisibility(View.VISIBLE);
                ivPicture.setImageDrawable(getDrawable(R.drawable.rot_descarga));
                tvLocation.setText(locationPikku[currentTest]);
                rbRight.setText(getString(R.string.right));
                rbLeft.setText(getString(R.string.left));
                break;
            case (TEST_LEG_DIS_SEAT):
                rgLegs.setVisibility(View.VISIBLE);
                ivPicture.setImageDrawable(getDrawable(R.drawable.gonio_dis_seat));
                tvLocation.setText(locationPikku[currentTest]);
                rbRight.setText(getString(R.string.right));
                rbLeft.setText(getString(R.string.left));
                break;
            case(TEST_LEG_CHARGED_FOOT):
                rgLegs.setVisibility(View.VISIBLE);
                ivPicture.setImageDrawable(getDrawable(R.drawable.gonio_charge_foot));
                tvLocation.setText(locationPikku[currentTest]);
                rbRight.setText(getString(R.string.right));
                rbLeft.setText(getString(R.string.left));
                break;
            case(TEST_HEAD):
                // For the head test the radio buttons are relabelled side and front, and updateUI
                // uses that choice to pick between angZY and angXY.
                rgLegs.setVisibility(View.VISIBLE);
                ivPicture.setImageDrawable(getDrawable(R.drawable.gonio_head));
                tvLocation.setText(locationPikku[currentTest]);
                rbRight.setText(getString(R.string.side));
                rbLeft.setText(getString(R.string.front));
                break;
        }
        setTextOfValues();
    }

    /**
     * Overwrites the row of the current test with both pairs, so saving again for the same test
     * replaces the earlier values.
     */
    private void saveCurrenTestResults() {
        // The value that is stored is the absolute value
        session_results[currentTest][0] = session_current[0];
        session_results[currentTest][1] = session_current[1];
        session_results[currentTest][2] = session_current[2];
        session_results[currentTest][3] = session_current[3];

        ivSaved.setActivated(true); // The button is set as saved
    }

    /**
     * Clears pause and offset for the newly selected device and draws an empty arc at 270; the
     * centre angle text is left as it was.
     */
    private void initScreenData() {
        tvAngle_l.setText("0º");
        drawArcZY(0, 0, 1, 270);
        tvAngle_r.setText("0º");
        pauseOn = offsetOn = false;
        ivPause.setActivated(false);
        ivOffset.setActivated(false);
        labSensorManager.setOffset(number, false);
    }

    // Function to handle the BLE information
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getAction().equals("PIKKU_BLE_READY")) {
                intent.getAction().equals("PIKKU_BLE_DISC");
            }
            // The filter registered in setLocalBroadcast admits only LAB_RESULT. A missing LAB_DEV
            // yields -1, which never equals number (1 to 4), so such broadcasts are dropped.
            if (intent.getAction().contentEquals("LAB_RESULT")) {
                if(intent.getIntExtra("LAB_DEV", -1)==number){
                    angZY=intent.getFloatArrayExtra("ANG_ZY");
                    angXY = intent.getFloatArrayExtra("ANG_XY");
                    // ANG_ZX is kept in rotation, which the charged-foot test reads.
                    rotation = intent.getFloatArrayExtra("ANG_ZX");

                    updateUI();
                }
            }
        }
    };

    public void createReport() {

        // The name carries the date and time, so only a report made in the same second replaces
        // the earlier file.
        String dates = "" + DateFormat.format("yyyyMMddHHmmss", new Date());
        String path;
        Document document = new Document();
        PdfWriter writer;
        // The folder sits directly under the external storage root, and mkdir creates only this
        // one level. If it is missing, the FileOutputStream below throws FileNotFoundException, an
        // IOException that is caught further down.
        String baseDir= Environment.getExternalStorageDirectory() + File.separator + "Pikkulab";
        path = baseDir+"/report_goniometer_" + dates + ".pdf";
        boolean generated = false;

        try {
            File baseFile = new File(baseDir);
            if (!baseFile.exists()) {
                baseFile.mkdir();
            }
            // generated becomes true only after generateReport returns; a DocumentException or
            // IOException leaves it false.
            writer = PdfWriter.getInstance(document, new FileOutputStream(path));

            // GonioPDF receives every row of session_results, including rows never saved, which
            // are still zero.
            GonioPDF gonio_pdf = new GonioPDF(writer, document, this, session_results, "GONIOMETER REPORT");
            gonio_pdf.generateReport();
            generated = true;

        } catch (DocumentException e) {

            System.err.println(e.getMessage());
            for (int i = 0; i < e.getStackTrace().length; i++)
                System.err.println(e.getStackTrace()[i]);

        } catch (IOException e) {
            System.err.println(e.getMessage());
        }


        // Closing the document finishes the PDF output before the file is checked and handed to a
        // viewer.
        document.close();

        File pdfFile = new File(path);
        // The viewer is launched only when the report was generated in full. FileProvider throws
        // IllegalArgumentException if the file lies outside its configured paths, and the read
        // grant lets the viewer open the URI.
        if (generated && pdfFile.exists()) {
            // Open the generated report with a PDF viewer
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), pdfFile), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no installed app can show a PDF, the ActivityNotFoundException is only logged,
            // and pdfGenerated is still set because the file was written.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            // Reached when generation failed, even if a partial file exists, or when no file is
            // found; the message includes the intended path.
            Log.d("RatioActivity", "************ File ERROR");
            showMessage("Error:" + path);
        }

        // Set only when the report was written, so after a failure a back press still warns.
        if (generated) pdfGenerated = true;

    }

    // Methods related to the device number
    public void showDeviceChoiceDialog(){
        // The dialog is given the 0-based index of the current device, and its answer comes back
        // through onDialogOk.
        DeviceChoiceDialog deviceDlg = DeviceChoiceDialog.newInstance();
        deviceDlg.show(getFragmentManager(), "Graphs");
        deviceDlg.setDevice(number-1);
    }
    @Override
    public void onDialogOk(int value) {
        Log.d(TAG,"device:"+value);
        // Choosing the current device again changes nothing. A new choice warns when the service
        // has no targets yet, the slot is empty or the device is not connected, but it still
        // switches to that device.
        if(number != value+1) {
            number = value + 1;
            // show a message if the device selected is not connected (or the service is not bound yet)
            if (bleTargets != null && bleTargets[number] != null) {
                if(!bleTargets[number].isConnected()) {
                    showMessage(getString(R.string.item_device) + number + " is " + getString(R.string.status_notconnected));
                }
            } else {
                showMessage(getString(R.string.item_device) + number + " is " + getString(R.string.status_notconnected));
            }
            // Set the right number on imageview
            switch (number){
                case(1):
                    ivNumber.setImageDrawable(getDrawable(R.drawable.icon_dev_1));
                    break;
                    case(2):
                        ivNumber.setImageDrawable(getDrawable(R.drawable.icon_dev_2));
                        break;
                case(3):
                    ivNumber.setImageDrawable(getDrawable(R.drawable.icon_dev_3));
                    break;
                case(4):
                    ivNumber.setImageDrawable(getDrawable(R.drawable.icon_dev_4));
                    break;
            }
            // The new device is configured and the other connected devices have their IMU data
            // turned off; then offset and pause are cleared for it.
            setDevicesCfg();
            initScreenData();
        }
    }

    public void showConfirmDialog() {
        // Shown from onBackPressed while no report has been written. The positive answer finishes
        // the activity, and the negative one keeps it open.
        ConfirmDialog.newInstance(R.string.action_exit_no_report).show(getFragmentManager(),
                getString(R.string.action_exit_no_report));
    }

    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onDialogPositiveClick(ConfirmDialog dialog) {
        finish();
    }

    @Override
    public void onDialogNegativeClick(ConfirmDialog dialog) {
        // Do nothing
    }



}
