/*
 * Shows live joint-angle readings for two sensor slots (1 and 2) and gait statistics for slot 1,
 * and can export a PDF report. onCreate loads the current profile, binds the views, registers a
 * local receiver for "LAB_RESULT" and "LAB_STATS" broadcasts, and starts a self-rescheduling
 * timer. When initWhenConnected runs, it takes the device array from the bound service and
 * attaches the shared labSensorManager to every present slot from 1 to 4. It then turns on
 * post-processing, fully configures the two chosen slots, and sends enableDataFromMPU(0) to the
 * other connected ones. Incoming broadcasts store float arrays in fields that updateUI and
 * updateStats then render. onDestroy undoes the registrations in reverse order.
 */
package com.zalradex.pikkulab.ratio;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.cfg.DeviceChoiceDialog;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.sns.LabSensorManagerWalk;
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

public class RatioWalkActivity extends MainBase implements DeviceChoiceDialog.DeviceChoiceDialogListener{
    /**
     * Read only at indices 1 to 4, so the array must hold at least five entries. Slot 0 is never
     * touched here.
     */
    BlueRemDevice[] bleTargets;     //The devices list
    private SessionProfile selectedProfile;


    String TAG = "RatioWalk";

    /** System variables **/
    private Timer timer;
    /**
     * Despite the name, this is a delay in milliseconds (1000 ms) that startTimer passes to
     * Timer.schedule.
     */
    private int timer_seconds = 1000;
    private TimerTask timerTask;

    private ImageView ivSetDevice, ivReset;
    private ImageView ivPause;

    private TextView tvFreqCurrent, tvFreqMin, tvFreqMax, tvFreqAvg,
                        tvStanceCurrent, tvStanceMin, tvStanceMax, tvStanceAvg,
                        tvSwingCurrent, tvSwingMin, tvSwingMax, tvSwingAvg,
                        tvImpactCurrent, tvImpactMin, tvImpactMax, tvImpactAvg;


    private TextView tvAngleZY, tvAngleZY_l, tvAngleZY_r, tvAngleZYleft, tvRepZY, tvRepZYleft,
                        tvAngleZYleft_r, tvAngleZYleft_l;
    private ImageView arcZY_l, arcZY, arcZY_r, arcZYleft, arcZYleft_l, arcZYleft_r;
    /**
     * Each angle array holds the current angle at [0], the high mark at [1] (400 or more means
     * none), the low mark at [2] (-400 or less means none), the arc offset at [3] and a repetition
     * count at [4]. stats holds 16 values in groups of four (current, min, avg, max) for
     * frequency, stance, swing and impact.
     */
    private float[] angZY, stats, angZYleft;

    public static final int OFFSET_BUTTON = 1;
    public static final int RESET_BUTTON = 2;

    boolean offsetOn = false;
    boolean pauseOn = false;


    /**
     * These slot numbers serve as the "LAB_DEV" value matched in the receiver, as the
     * pause/reset/offset key for the manager, and as indexes into bleTargets.
     */
    private int number1 = 1;
    private int number2 = 2;

    /**
     * Built in the field initializer, before onCreate runs, with the activity and both slot
     * numbers. The same instance is registered on every device, so all devices feed one manager.
     */
    private LabSensorManagerWalk labSensorManager = new LabSensorManagerWalk(this, true, number1, number2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walk_ratios);


        //Get the selected Profile
        selectedProfile = ((PikkulabApplication)getApplicationContext()).getDaoSession().getSessionProfileDao()
                .load(((PikkulabApplication)getApplicationContext()).getCurrentProfile());

        uiInit();
        setLocalBroadcast();
        // Starts the tick chain that repeats every timer_seconds until stoptimertask clears the
        // timer.
        startTimer(timer_seconds);

    }


    @Override
    public void onDestroy(){
        Log.i("SensorsMain", "onDestroy");
        // The receiver is removed first so no broadcast touches views during teardown.
        // Post-processing is switched off while the device array from the service is still held,
        // before unbinding.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stoptimertask();
        disablePostProcess();
        doUnbindService();

        super.onDestroy();}

    @Override
    public void onResume() {
        Log.i("SensorsMain", "onResume");
        super.onResume();
    }

        @Override
        public void onPause () {
            super.onPause();
        }

        @Override
        public void onBackPressed () {
            Log.d(TAG, "onBackPressed");
            finish();
        }

        private void uiInit () {
            //Buttons
            ivSetDevice = findViewById(R.id.ivSettings);
            ivSetDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            ivPause = findViewById(R.id.tvPause);
            ivReset = findViewById(R.id.tvReset);

            //Data TextViews
            tvFreqCurrent = findViewById(R.id.tvFreqCurrent);
            tvFreqMin = findViewById(R.id.tvFreqMin);
            tvFreqMax = findViewById(R.id.tvFreqMax);
            tvFreqAvg = findViewById(R.id.tvFreqAvg);
            tvStanceCurrent = findViewById(R.id.tvStanceCurrent);
            tvStanceMin = findViewById(R.id.tvStanceMin);
            tvStanceMax = findViewById(R.id.tvStanceMax);
            tvStanceAvg = findViewById(R.id.tvStanceAvg);
            tvSwingCurrent = findViewById(R.id.tvSwingCurrent);
            tvSwingMin = findViewById(R.id.tvSwingMin);
            tvSwingMax = findViewById(R.id.tvSwingMax);
            tvSwingAvg = findViewById(R.id.tvSwingAvg);
            tvImpactCurrent = findViewById(R.id.tvImpactCurrent);
            tvImpactMin = findViewById(R.id.tvImpactMin);
            tvImpactMax = findViewById(R.id.tvImpactMax);
            tvImpactAvg = findViewById(R.id.tvImpactAvg);

            tvAngleZY = findViewById(R.id.tvAngleZY);
            tvAngleZY_r = findViewById(R.id.tvAngleZY_r);
            tvAngleZY_l = findViewById(R.id.tvAngleZY_l);
            tvAngleZYleft = findViewById(R.id.tvAngleZYleft);
            tvAngleZYleft_r = findViewById(R.id.tvAngleZYleft_r);
            tvAngleZYleft_l = findViewById(R.id.tvAngleZYleft_l);
            tvRepZY = findViewById(R.id.tvRepetitionsZY);
            tvRepZYleft = findViewById(R.id.tvRepetitionsZYleft);

            //Image Views
            arcZY_l = findViewById(R.id.arcZY_l);
            arcZY = findViewById(R.id.arcZY);
            arcZY_r = findViewById(R.id.arcZY_r);
            arcZYleft_l = findViewById(R.id.arcZYleft_l);
            arcZYleft = findViewById(R.id.arcZYleft);
            arcZYleft_r = findViewById(R.id.arcZYleft_r);


            ivPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One flag drives both slots, so the two devices always pause and resume
                    // together, and the button's activated state mirrors it.
                    pauseOn = !pauseOn;
                    ivPause.setActivated(pauseOn);

                    labSensorManager.setPause(number1,pauseOn);
                    labSensorManager.setPause(number2,pauseOn);
                }
            });
            ivReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both slots are reset at once. The manager receives true, and nothing here
                    // sets it back to false.
                    labSensorManager.setReset(number1,true);
                    labSensorManager.setReset(number2,true);
                }
            });
        }

        private void setLocalBroadcast () {
            //Register BroadcastReceiver to receive LAB result...
            IntentFilter labResultIF = new IntentFilter("LAB_RESULT");
            labResultIF.addAction("LAB_STATS");

            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, labResultIF);
        }

        /**
         * Synchronized on the activity, the same monitor the task's run block takes. This way a
         * restart cannot interleave with a stop. The timer is one-shot; repetition comes from the
         * task calling startTimer again, which cancels the old Timer (allowed from inside its own
         * task) and creates a new one.
         */
        public synchronized void startTimer ( int miliseconds){
            //set a new Timer
            stoptimertask();
            timer = new Timer();

            //initialize the TimerTask's job
            initializeTimerTask();
            //run the task once after the given delay; the task schedules the next run itself
            timer.schedule(timerTask, miliseconds);
        }

        /**
         * Setting timer to null is what ends the chain, because the task restarts only while timer
         * is non-null under the same lock.
         */
        public synchronized void stoptimertask () {
            //stop the timer, if it's not already null
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void initializeTimerTask () {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (RatioWalkActivity.this) { if (timer != null) startTimer(timer_seconds); }
                }
            };
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("PIKKU_BLE_READY") || intent.getAction().equals("PIKKU_BLE_DISC")) {
                    //Connection events are ignored here
                } else {
                    if (intent.getAction().contentEquals("LAB_RESULT")) {
                        // -1 is the default when the extra is missing. It matches neither slot, so
                        // the array fields stay as they were and updateUI does nothing.
                        int device = intent.getIntExtra("LAB_DEV", -1);
                        if (device == number1) {
                            angZY = intent.getFloatArrayExtra("ANG_ZY");
                        }
                        if (device == number2) {
                            angZYleft = intent.getFloatArrayExtra("ANG_ZY");
                        }

                        updateUI(device);
                    } else if (intent.getAction().contentEquals("LAB_STATS")) {
                        int device = intent.getIntExtra("LAB_DEV", -1);
                        if (device == number1) {
                            // Only slot 1 statistics are shown. Stats for slot 2 are received but
                            // dropped.
                            stats = intent.getFloatArrayExtra("STATS");
                            updateStats();
                        }
                    }
                }
            }
        };

        @Override
        public void initWhenConnected () {
            // Overrides the base class hook and reads the device array from the bound service.
            // Registration comes before enabling post-processing and configuration.
            bleTargets = mBoundService.getTargets();

            if (bleTargets != null) registerManager();
            enablePostProcess();
            setDevicesCfg();
        }

        private void registerManager () {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null)
                    bleTargets[i].registerSensorManager(labSensorManager);
            }
        }

        private void enablePostProcess () {
            // Every present device in slots 1 to 4 gets post-processing, including those that
            // setDevicesCfg later tells enableDataFromMPU(0).
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) bleTargets[i].setPostProcessValues(true);
            }
        }

        private void disablePostProcess () {
            //Nothing to disable if the devices were never received
            if (bleTargets == null) return;
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) bleTargets[i].setPostProcessValues(false);
            }
        }

        private void reEnableDevice ( int device){
            if (bleTargets[device] != null) {
                bleTargets[device].registerSensorManager(labSensorManager);
                bleTargets[device].setPostProcessValues(true);
            }
        }

        private void setDevicesCfg () {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) {
                    if (bleTargets[i].isConnected()) {
                        // Only the two displayed slots get the full sensor setup. Other connected
                        // slots are sent enableDataFromMPU with 0.
                        if (i == number1 || i == number2) {
                            configureDevice(i);
                        } else {
                            bleTargets[i].enableDataFromMPU((byte) 0);
                        }
                    }
                }
            }
        }

        private void configureDevice ( int device){
            // The mode and sensor settings are written first, createOrders runs after them so it
            // sees the new values, and cfgMPU comes last.
            bleTargets[device].getSensorDevice().snsCfg.setMpuMode((byte) 1);
            bleTargets[device].getSensorDevice().snsCfg.setSensorsCfg(
                    (byte) 7,
                    (byte) 56,
                    (byte) 64,
                    (byte) 8,
                    (byte) 16,
                    20,
                    (byte) 1);
            bleTargets[device].getSensorDevice().snsCfg.createOrders();
            bleTargets[device].cfgMPU();
        }


        // Changes the arc images associated with the angle values
        private void updateUI(int device){
            // Sentinel marks are drawn as empty arcs with "0º". For example, with {35.9, 500,
            // -20.0, 10, 7}, the text reads "35.9º". The high mark shows "0º" with no arc. The
            // current arc starts at (10+90)%360 = 100 with sweep -35, since the float-to-int cast
            // truncates. The low mark shows "-20.0" with sweep 20, and the count reads "7". The
            // high and low texts carry no "º" suffix.
            if (device == number1) {
                tvAngleZY.setText(String.format(Locale.UK, "%.1f", angZY[0])+"º");
                if (angZY[1] >= 400) {
                    tvAngleZY_r.setText("0º");
                    drawArcZY(0, 0, 2);
                } else {
                    tvAngleZY_r.setText("" + String.format(Locale.UK, "%.1f", angZY[1]));
                    drawArcZY((int) angZY[1], (int) angZY[3], 2);
                }
                drawArcZY((int) angZY[0], (int) angZY[3], 1);

                if (angZY[2] <= -400) {
                    tvAngleZY_l.setText("0º");
                    drawArcZY(0, 0, 0);
                } else {
                    tvAngleZY_l.setText("" + String.format(Locale.UK, "%.1f", angZY[2]));
                    drawArcZY((int) angZY[2], (int) angZY[3], 0);
                }
                tvRepZY.setText("" + String.format(Locale.UK, "%.0f", angZY[4]));

            }else if (device == number2){
                tvAngleZYleft.setText(String.format(Locale.UK, "%.1f", angZYleft[0])+"º");
                if (angZYleft[1] >= 400) {
                    tvAngleZYleft_r.setText("0º");
                    drawArcZYleft(0, 0, 2);
                } else {
                    tvAngleZYleft_r.setText("" + String.format(Locale.UK, "%.1f", angZYleft[1]));
                    drawArcZYleft((int) angZYleft[1], (int) angZYleft[3], 2);
                }
                drawArcZYleft((int) angZYleft[0], (int) angZYleft[3], 1);

                if (angZYleft[2] <= -400) {
                    tvAngleZYleft_l.setText("0º");
                    drawArcZYleft(0, 0, 0);
                } else {
                    tvAngleZYleft_l.setText("" + String.format(Locale.UK, "%.1f", angZYleft[2]));
                    drawArcZYleft((int) angZYleft[2], (int) angZYleft[3], 0);
                }
                tvRepZYleft.setText("" + String.format(Locale.UK, "%.0f", angZYleft[4]));

            }
        }

        // Draws one arc of the first device: 0 = low, 1 = current, 2 = high
        private void drawArcZY(int value, int offset, int pos) {
            // ArcShape measures degrees clockwise from 3 o'clock, so +90 moves zero to the bottom
            // and the negated value sweeps the other way. An offset of 300 gives 390%360 = 30,
            // while a negative offset such as -100 stays at -10 because Java's % keeps the sign.
            int startAngle = (offset+90)%360;
            ArcShape arcShape = new ArcShape(startAngle, (-1)*value);
            ShapeDrawable drawable = new ShapeDrawable(arcShape);
            // The fixed 300×300 intrinsic size gives the ImageView a size to scale the drawable
            // from.
            drawable.setIntrinsicHeight(300);
            drawable.setIntrinsicWidth(300);
            switch (pos){
                case 0:{
                    drawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA_LOW));
                    arcZY_l.setImageDrawable(drawable);
                    break;
                }
                case 1:{
                    drawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA));
                    arcZY.setImageDrawable(drawable);
                    break;
                }
                case 2:{
                    drawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA_HIGH));
                    arcZY_r.setImageDrawable(drawable);
                    break;
                }
            }
        }

        // Draws one arc of the second device: 0 = low, 1 = current, 2 = high
        private void drawArcZYleft(int value, int offset, int pos) {
            // Same geometry as drawArcZY, but it draws into the second slot's three views.
            int startAngle = (offset+90)%360;
            ArcShape arcShape = new ArcShape(startAngle, (-1)*value);
            ShapeDrawable drawable = new ShapeDrawable(arcShape);
            drawable.setIntrinsicHeight(300);
            drawable.setIntrinsicWidth(300);
            switch (pos){
                case 0:{
                    drawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA_LOW));
                    arcZYleft_l.setImageDrawable(drawable);
                    break;
                }
                case 1:{
                    drawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA));
                    arcZYleft.setImageDrawable(drawable);
                    break;
                }
                case 2:{
                    drawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA_HIGH));
                    arcZYleft_r.setImageDrawable(drawable);
                    break;
                }
            }
        }

        private void initScreenData () {

            // Clears only the first slot's angle texts and arcs, then clears pause and offset for
            // both slots in the manager.
            tvAngleZY_l.setText("0º");
            drawArcZY(0, 0, 0);
            tvAngleZY.setText("0º");
            drawArcZY(0, 0, 1);
            tvAngleZY_r.setText("0º");
            drawArcZY(0, 0, 2);
            ivPause.setActivated(false);

            labSensorManager.setPause(number1,false);
            labSensorManager.setPause(number2,false);
            labSensorManager.setOffset(number1,false);
            labSensorManager.setOffset(number2,false);
        }

        public void createReport () {
            // The file name uses the date and time, so only a second report in the same second
            // overwrites the first.
            String nameheader = "" + DateFormat.format("yyyyMMddHHmmss", new Date());

            //Create the new PDFDocument...
            Document document = new Document();
            String sdCardPath = Environment.getExternalStorageDirectory() + File.separator + "Pikkulab";
            String filePath = sdCardPath + "/report_ratios_" + nameheader + ".pdf";
            boolean generated = false;

            try {
                File dir = new File(sdCardPath);
                // mkdir creates only the last directory level, and its result is not checked. A
                // failure surfaces as an IOException from the FileOutputStream.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The writer ties the document to the file stream, and RatioPDF fills it from the
                // manager's ratio data. An exception at any step skips setting generated.
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));

                RatioInfo dataForReport = labSensorManager.getRatiosFoReport();

                RatioPDF ratioPDF = new RatioPDF(writer, document, this, dataForReport, "RATIO REPORT");
                ratioPDF.generateReport();
                generated = true;

            } catch (DocumentException e) {
                System.err.println(e.getMessage());
                StackTraceElement[] stackTrace = e.getStackTrace();
                for (int i = 0; i < stackTrace.length; i++) {
                    System.err.println(stackTrace[i]);
                }
            } catch (IOException e) {
                System.err.println(e.getMessage());
            }
            // Runs on both success and failure paths, closing the document and, through its
            // registered writer, the output file.
            document.close();


            File report = new File(filePath);
            // The viewer is started only when the report was generated in full.
            if (generated && report.exists()) {

                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The FileProvider authority comes from resources and must match the manifest
                // provider. The read-grant flag lets the external PDF viewer open the content URI.
                Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), report);

                target.setDataAndType(uri, "application/pdf");
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("RatioActivity", "************ File ERROR");
                showMessage("Error:" + filePath);
            }

        }

        private void updateStats () {
            // The stats indexes follow the layout noted at the field: current, min, avg, max. Here
            // the display order is avg, min, max, current. String.format uses the default locale
            // here, unlike updateUI's Locale.UK, so the decimal separator can differ.
            tvFreqAvg.setText(String.format("%.0f", stats[2]));
            tvFreqMin.setText(String.format("%.0f", stats[1]));
            tvFreqMax.setText(String.format("%.0f", stats[3]));
            tvFreqCurrent.setText(String.format("%.0f", stats[0]));

            tvStanceAvg.setText(String.format("%.0f", stats[6]));
            tvStanceMin.setText(String.format("%.0f", stats[5]));
            tvStanceMax.setText(String.format("%.0f", stats[7]));
            tvStanceCurrent.setText(String.format("%.0f", stats[4]));

            tvSwingAvg.setText(String.format("%.0f", stats[10]));
            tvSwingMin.setText(String.format("%.0f", stats[9]));
            tvSwingMax.setText(String.format("%.0f", stats[11]));
            tvSwingCurrent.setText(String.format("%.0f", stats[8]));

            // Impact values keep two decimals, while the other three groups are rounded to whole
            // numbers.
            tvImpactAvg.setText(String.format("%.2f", stats[14]));
            tvImpactMin.setText(String.format("%.2f", stats[13]));
            tvImpactMax.setText(String.format("%.2f", stats[15]));
            tvImpactCurrent.setText(String.format("%.2f", stats[12]));
        }

        public void showDeviceChoiceDialog(){

        }

        @Override
        public void onDialogOk ( int newPairedDevice){

        }

        @Override
        public void onDialogCancel () {

        }
}
