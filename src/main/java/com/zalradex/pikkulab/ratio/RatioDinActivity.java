/*
 * Shows live angle readings on two planes, ZY in magenta and XY in blue, from one selected sensor
 * slot (1 to 4), as labels and arc drawables. onCreate wires the views, registers a local receiver
 * for "LAB_RESULT" broadcasts and starts a self-rescheduling timer. When initWhenConnected runs,
 * it takes the device array from the bound service, attaches the shared LabSensorManagerDyn, turns
 * on post-processing and sets only the selected device to send data. Each broadcast for the
 * selected slot refills angZY/angXY, and updateUI redraws from them. The device dialog changes the
 * slot, reconfigures the devices and clears the screen, and createReport writes and opens a PDF.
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
import com.zalradex.pikkulab.sns.LabSensorManagerDyn;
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

public class RatioDinActivity extends MainBase implements DeviceChoiceDialog.DeviceChoiceDialogListener {

    String TAG = "RatioDin";
    /**
     * Neither constant is read anywhere in this class.
     */
    public static final int OFFSET_BUTTON = 1, RESET_BUTTON = 2;

    /**
     * Loaded in onCreate from the DAO using the application's current profile id; nothing else in
     * this class reads it.
     */
    private SessionProfile selectedProfile;
    private ImageView ivSetDevice, ivOffset, ivPause, ivReset, ivNumber;
    private TextView tvAngleZY, tvRepZY, tvFreqZY, tvAngleZY_r,tvAngleZY_l ;
    private TextView tvAngleXY, tvRepXY, tvFreqXY, tvAngleXY_r,tvAngleXY_l  ;
    private TextView tvAngleXYavg_l, tvAngleXYavg_r, tvAngleZYavg_l, tvAngleZYavg_r ;
    private ImageView arcZY_l, arcZY, arcZY_r ;
    private ImageView arcXY_l, arcXY, arcXY_r ;

    /**
     * timer and timerTask are replaced together by startTimer, and stoptimertask nulls the timer,
     * which the task's run checks before rescheduling.
     */
    private Timer timer ;
    private TimerTask timerTask ;
    /**
     * Passed straight to Timer.schedule as a delay in milliseconds, so 1000 is one second despite
     * the name.
     */
    private int timer_seconds = 1000;
    /**
     * These flags mirror the activated state of the offset and pause buttons and what was last
     * sent to the sensor manager for the current slot.
     */
    boolean offsetOn = false, pauseOn = false ;
    /**
     * Filled only from a matching LAB_RESULT broadcast, so both are null until the first one
     * arrives; updateUI reads indices 0, 1, 2 and 4 through 8, so each array needs at least nine
     * values.
     */
    private float [] angZY, angXY ;
    /**
     * Indexed by slot number 1 to 4, so the loops below need a length of at least five and never
     * touch index 0.
     */
    BlueRemDevice[] bleTargets;
    /**
     * The selected slot, 1-based; the dialog works with a 0-based index, so it is shifted by one
     * in both directions.
     */
    private int number = 1;
    /**
     * One manager instance is registered on every device and is also the target of the offset,
     * pause and reset actions.
     */
    private LabSensorManagerDyn labSensorManager = new LabSensorManagerDyn(this, 0, false);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_din_ratios);

        long profileId = ((PikkulabApplication) getApplicationContext()).getCurrentProfile();
        selectedProfile= ((PikkulabApplication) getApplicationContext()).getDaoSession().getSessionProfileDao().load(profileId);

        // uiInit must run before setLocalBroadcast, because an early broadcast goes straight to
        // updateUI, which writes to the views found here.
        uiInit();
        setLocalBroadcast();

        startTimer(timer_seconds) ;
    }


    @Override
    public void onDestroy() {
        Log.i("SensorsMain", "onDestroy");
        // The receiver is unregistered first so no late broadcast calls updateUI on a screen being
        // torn down; the timer is stopped and post-processing turned off before the service is
        // unbound.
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
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        finish();
    }


    /**
     * Finds every view and attaches the button handlers; each handler acts on the slot held in
     * number at the time of the click.
     */
    private void uiInit() {

        ivSetDevice = (ImageView) findViewById(R.id.ivSettings);
        ivSetDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceChoiceDialog();
            }
        });

        //Image View buttons
        ivOffset = (ImageView) findViewById(R.id.tvOffset) ;
        ivPause = (ImageView) findViewById(R.id.tvPause) ;
        ivReset = (ImageView) findViewById(R.id.tvReset) ;
        ivNumber = (ImageView) findViewById(R.id.ivNumber) ;

        //Text View Axis ZY
        tvAngleZY = (TextView) findViewById(R.id.tvAngleZY);
        tvAngleZY_r  = (TextView) findViewById(R.id.tvAngleZY_r);
        tvAngleZY_l  = (TextView) findViewById(R.id.tvAngleZY_l);
        tvAngleZYavg_r  = (TextView) findViewById(R.id.tvAngleZYavg_r);
        tvAngleZYavg_l  = (TextView) findViewById(R.id.tvAngleZYavg_l);

        //Text View Axis XY
        tvAngleXY = (TextView) findViewById(R.id.tvAngleXY);
        tvRepXY =  (TextView) findViewById(R.id.tvRepetitionsXY);
        tvFreqXY = (TextView) findViewById(R.id.tvFequencyXY);
        tvAngleXY_r  = (TextView) findViewById(R.id.tvAngleXY_r);
        tvAngleXY_l  = (TextView) findViewById(R.id.tvAngleXY_l);
        tvAngleXYavg_r  = (TextView) findViewById(R.id.tvAngleXYavg_r);
        tvAngleXYavg_l  = (TextView) findViewById(R.id.tvAngleXYavg_l);

        //Text View Axis ZY
        tvRepZY =  (TextView) findViewById(R.id.tvRepetitionsZY);
        tvFreqZY = (TextView) findViewById(R.id.tvFequencyZY);


        //Arc View
        arcZY_l = (ImageView) findViewById(R.id.arcZY_l) ;
        arcZY = (ImageView) findViewById(R.id.arcZY) ;
        arcZY_r = (ImageView) findViewById(R.id.arcZY_r) ;
        arcXY_l = (ImageView) findViewById(R.id.arcXY_l) ;
        arcXY = (ImageView) findViewById(R.id.arcXY) ;
        arcXY_r = (ImageView) findViewById(R.id.arcXY_r) ;

        ivOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag, the button's activated look and the manager's offset for this
                // slot are switched together so they stay in step.
                offsetOn = !offsetOn;
                ivOffset.setActivated( offsetOn) ;
                labSensorManager.setOffset(number, offsetOn);

            }
        });
        // Pause works like offset: one toggle drives the button state and the manager's pause for
        // the current slot.
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseOn = !pauseOn;
                ivPause.setActivated( pauseOn) ;
                labSensorManager.setPause(number, pauseOn);
            }
        });
        // Reset is a one-shot action rather than a toggle, so it always passes true and leaves the
        // pause and offset flags unchanged.
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true will launch the reset
                labSensorManager.setReset(number, true);
            }
        });


    }



    /** ************** Broadcast management ******************** */
    private void setLocalBroadcast() {

        /* Receive local broadcast when sensors receive data from devices */
        final IntentFilter intentFilter = new IntentFilter("LAB_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    //Receiver. Actions when sensor results are received.
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int device;

            // BLE state changes need no action here
            if (intent.getAction().equals("PIKKU_BLE_READY")) {
            } else if (intent.getAction().equals("PIKKU_BLE_DISC")) {
            }

            // The filter registered in setLocalBroadcast lists only "LAB_RESULT", so this is the
            // branch that handles results.
            if (intent.getAction().contentEquals("LAB_RESULT")) {
                // A missing extra gives -1, which never equals number because number stays in the
                // range 1 to 4, so such broadcasts are ignored.
                device = intent.getIntExtra("LAB_DEV", -1);

                //Only treat data from device number
                if(device == number){

                    angZY = intent.getFloatArrayExtra("ANG_ZY");
                    angXY = intent.getFloatArrayExtra("ANG_XY");

                    updateUI() ;

                }
            }
        }
    };

    /**
     * Cancels any running timer, then schedules a fresh task to run once after delay milliseconds;
     * the task calls this method again, so it repeats every timer_seconds until stoptimertask
     * runs.
     */
    public synchronized void startTimer( int delay ){
        //set a new Timer
        stoptimertask();
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();

        timer.schedule(timerTask, delay);

    }


    /**
     * Synchronized on the activity like startTimer and the task body, so once this nulls the
     * timer, a task that is already running cannot schedule another one.
     */
    public synchronized void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                        // The null check under the same lock stops the chain after stoptimertask;
                        // the task does nothing else but reschedule itself.
                        synchronized (RatioDinActivity.this) { if (timer != null) startTimer(timer_seconds) ; }
            }
        };
    }

    
    /**
     * Takes the device array from the bound service, attaches the sensor manager, turns on
     * post-processing and then configures the devices, in that order.
     */
    @Override
    public void initWhenConnected() {
        //Obtain devices target
        bleTargets = mBoundService.getTargets();
        if(bleTargets!=null) {
            //Set sensor manager to devices
            registerManager();
        }
        //Start receiving data
        enablePostProcess();
        //Configure devices
        setDevicesCfg();
    }


    private void registerManager(){
        // Slots 1 to 4 are visited and empty slots are skipped, so a partly filled array is fine.
        for ( int i = 1; i<=4; i++ ){
            if(bleTargets[i]!=null){
                bleTargets[i].registerSensorManager(labSensorManager);
            }
        }
    }

    private void enablePostProcess() {

        for(int i=1; i<=4; i++){
            if(bleTargets[i]!=null){
                bleTargets[i].setPostProcessValues(true);
            }
        }
    }

    private void disablePostProcess() {
        //Nothing to disable if the devices were never received
        if (bleTargets == null) return;
        for(int i=1; i<=4; i++){
            if(bleTargets[i]!=null){
                bleTargets[i].setPostProcessValues(false);
            }
        }
    }

    /**
     * Applies to a single slot the same two steps that registerManager and enablePostProcess apply
     * to all slots.
     */
    private void reEnableDevice(int device){

        if(bleTargets[device]!=null){
            bleTargets[device].registerSensorManager(labSensorManager);
            bleTargets[device].setPostProcessValues(true);
        }
    }



    /**
     * Runs after the service connects and again after each slot change, so that only the selected,
     * connected device is configured to send data.
     */
    private void setDevicesCfg(){
        // Before the service is bound there is nothing to configure; initWhenConnected does it.
        if (bleTargets == null) return;
        for(int i=1; i<=4; i++){
            // Slots that are not connected are left untouched, even when one of them is the
            // selected slot.
            if(bleTargets[i]!=null && bleTargets[i].isConnected())
            {
                // Every other connected device gets enableDataFromMPU with 0, so only the selected
                // slot streams.
                if(i==number) {
                    //Configure devices to send data
                    configureDevice(i);
                }
                else {
                    //Disable sensors
                    bleTargets[i].enableDataFromMPU((byte) 0);
                }
            }
        }
    }

    /**
     * The mode and sensor settings are set before createOrders and cfgMPU, so those later calls
     * see the new values.
     */
    private void configureDevice(int i) {
        // Set MPU mode and sensors configuration
        bleTargets[i].getSensorDevice().snsCfg.setMpuMode((byte) 1);
        bleTargets[i].getSensorDevice().snsCfg.setSensorsCfg((byte) 7,(byte) 0x38, (byte) 64,
                (byte) 8, (byte) 16, 20, (byte) 1);
        bleTargets[i].getSensorDevice().snsCfg.createOrders();
        bleTargets[i].cfgMPU();
    }

    /**
     * Writes the labels and arcs from the latest arrays. Index 0 is the current angle, 1 and 2 the
     * two side angles, 4 the arc start offset, 5 the repetitions, 6 the frequency, and 7 and 8 the
     * side averages.
     */
    private void updateUI(){

        // The ZY current angle is shown negated: angZY[0] = 12.34 is shown as "-12.3º". The centre
        // arc below is drawn from the value before negation.
        tvAngleZY.setText( String.format(Locale.UK, "%.1f",  angZY[0] * -1) + "º");

        // A value of 400 or more here, or -400 or less for index 1, is taken as no reading: the
        // label shows 0º and the arc is drawn with zero sweep.
        if( angZY[2] >= 400 ){
            tvAngleZY_r.setText("0º");
            tvAngleZYavg_r.setText("avg: 0º")   ;
            drawArcZY( 0,0,0 );
        }
        else {
            tvAngleZY_r.setText( String.format(Locale.UK, "%.1f",  angZY[2]) + "º" );
            tvAngleZYavg_r.setText("avg: " + String.format(Locale.UK, "%.1f",  angZY[8]) + "º")   ;
            drawArcZY( (int) angZY[2],(int) angZY[4],0 );
        }
        // Casting to int drops the fraction toward zero, so a sweep of -12.7 becomes -12.
        drawArcZY( (int) (angZY[0] ),(int) angZY[4],1 );
        if( angZY[1] <= -400 ){
            tvAngleZY_l.setText("0º");
            tvAngleZYavg_l.setText("avg: 0º")   ;
            drawArcZY( 0,0,2 );
        }
        else {
            tvAngleZY_l.setText( String.format(Locale.UK, "%.1f",  angZY[1]) + "º" );
            tvAngleZYavg_l.setText("avg: " + String.format(Locale.UK, "%.1f",  angZY[7]) + "º")   ;
            drawArcZY( (int) ( angZY[1] ),(int) angZY[4],2 );
        }


        // XY is mirrored compared with ZY: index 2 feeds the left label and arc, and index 1 the
        // right ones. The current angle is not negated.
        tvAngleXY.setText( String.format(Locale.UK, "%.1f",  angXY[0]) + "º");
        if( angXY[2] >= 400 ){
            tvAngleXY_l.setText("0º");
            tvAngleXYavg_l.setText("avg: 0º")   ;
            drawArcXY( 0,0,0 );
        }
        else{
            tvAngleXY_l.setText( String.format(Locale.UK, "%.1f",  angXY[2]) + "º" );
            tvAngleXYavg_l.setText("avg: " + String.format(Locale.UK, "%.1f",  angXY[8]) + "º")   ;
            drawArcXY( (int) angXY[2],(int)angXY[4], 0 );
        }
        drawArcXY( (int)angXY[0],(int)angXY[4],1 );
        if( angXY[1] <= -400 ){
            tvAngleXY_r.setText("0º");
            tvAngleXYavg_r.setText("avg: 0º")   ;
            drawArcXY( 0,0,2 );
        }
        else{
            tvAngleXY_r.setText( String.format(Locale.UK, "%.1f",  angXY[1]) + "º" );
            tvAngleXYavg_r.setText("avg: " + String.format(Locale.UK, "%.1f",  angXY[7]) + "º")   ;
            drawArcXY( (int) ( angXY[1] ),(int) angXY[4],2 );
        }

        //Repetitions, Freq
        tvRepXY.setText( "" + String.format(Locale.UK, "%.0f", angXY[5]));
        // Repetitions use "%.0f", so 7.6 is shown as "8". Frequencies keep one decimal place.
        tvFreqXY.setText( "" + String.format(Locale.UK, "%.1f", angXY[6]) );
        tvRepZY.setText( "" + String.format(Locale.UK, "%.0f", angZY[5]) );
        tvFreqZY.setText( "" + String.format(Locale.UK, "%.1f", angZY[6]) );


    }

    /** ******** Draw ***********************************/
    private void drawArcZY( int way, int avg,  int pos){

        int angle;

        // Android measures arc angles clockwise from the 3 o'clock direction, so a base of 90
        // starts the arc at the bottom, shifted by avg.
        angle = 90 + avg;
        // Java's % keeps the sign of the left operand: avg 300 gives 390 % 360 = 30, and avg -200
        // gives -110.
        angle = angle % 360;

        // ArcShape takes a start angle and a sweep in degrees; a negative sweep runs
        // counterclockwise, and zero leaves the view with no visible arc.
        ArcShape arcShape=new ArcShape( angle , way);

        //  Create the drawable and pass it our ShapeDrawable
        ShapeDrawable mDrawable = new ShapeDrawable(arcShape);
        // A 300 x 300 intrinsic size gives the ImageView a size to scale from, since a
        // ShapeDrawable has none of its own.
        mDrawable.setIntrinsicHeight(300);
        mDrawable.setIntrinsicWidth(300);

        // pos picks left (0), centre (1) or right (2) view and its shade; any other value builds
        // the drawable but shows nothing.
        switch (pos){
            case 0:
                mDrawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA_LOW));
                arcZY_l.setImageDrawable(mDrawable);
                break;
            case 1:
                mDrawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA));
                arcZY.setImageDrawable(mDrawable);
                break;
            case 2:
                mDrawable.getPaint().setColor(getColor(R.color.PIKKU_MAGENTA_HIGH));
                arcZY_r.setImageDrawable(mDrawable);
                break;
        }
    }


    /**
     * Same geometry as drawArcZY: start (90 + avg) % 360 and sweep way.
     */
    private void drawArcXY(int way, int avg, int pos ){

        int angle;

        angle = 90 + avg;
        angle = angle % 360;

        ArcShape arcShape=new ArcShape( angle , way);

        //  Create the drawable and pass it our ShapeDrawable
        ShapeDrawable mDrawable = new ShapeDrawable(arcShape);
        mDrawable.setIntrinsicHeight(300);
        mDrawable.setIntrinsicWidth(300);

        // Same left/centre/right mapping by pos as drawArcZY, in the light-blue shades.
        switch (pos){
            case 0:
                mDrawable.getPaint().setColor(getColor(R.color.PIKKU_LIGHTBLUE_LOW));
                arcXY_l.setImageDrawable(mDrawable);
                break;
            case 1:
                mDrawable.getPaint().setColor(getColor(R.color.PIKKU_LIGHTBLUE));
                arcXY.setImageDrawable(mDrawable);
                break;
            case 2:
                mDrawable.getPaint().setColor(getColor(R.color.PIKKU_LIGHTBLUE_HIGH));
                arcXY_r.setImageDrawable(mDrawable);
                break;
        }
    }


    /**
     * Called after a slot change. It zeroes the three angle labels and arcs on each plane and
     * clears pause and offset for the new slot; the average, repetition and frequency labels are
     * left as they are.
     */
    private void initScreenData() {

        //Initialize UI
        tvAngleZY_l.setText("0º");
        drawArcZY( 0,0,0 );
        tvAngleZY.setText("0º");
        drawArcZY( 0,0,1 );
        tvAngleZY_r.setText("0º");
        drawArcZY( 0,0,2 );

        tvAngleXY_l.setText("0º");
        drawArcXY( 0,0,0 );
        tvAngleXY.setText("0º");
        drawArcXY( 0,0,1 );
        tvAngleXY_r.setText("0º");
        drawArcXY( 0,0,2 );


        // Both flags, both button states and the manager are reset together, the same triple that
        // the click handlers keep in step.
        pauseOn = offsetOn = false;
        ivPause.setActivated( false) ;
        labSensorManager.setPause(number, false);
        ivOffset.setActivated(false) ;
        labSensorManager.setOffset(number, false);

    }


    public void createReport( ){

        // The name holds the date and time, so only a report created in the same second replaces
        // the earlier file.
        String timeStamp = "" + DateFormat.format("yyyyMMddHHmmss", new Date());
        // iText writes into the document through the PdfWriter attached below; RatioPDF receives
        // both to build the content.
        Document document = new Document( );
        // The folder sits at the root of external storage; if it cannot be created,
        // FileOutputStream throws a FileNotFoundException, which the IOException handler catches.
        String folderPath = Environment.getExternalStorageDirectory()
                + File.separator  + "Pikkulab";

        String filePath = folderPath + "/report_ratios_"+ timeStamp + ".pdf";
        PdfWriter writer;
        boolean generated = false;

        try {
            File folder = new File(folderPath);
            if (!folder.exists()){
                //make folder
                folder.mkdir();
            }

            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
            // The report content comes from the ratios that the shared sensor manager has
            // gathered.
            RatioInfo ratiosFoReport = labSensorManager.getRatiosFoReport();
            RatioPDF report = new RatioPDF(writer, document, this, ratiosFoReport,"RATIO REPORT" );
            report.generateReport();
            // Set only when generateReport returns without an exception; the viewer step below
            // relies on it.
            generated = true;

        } catch (DocumentException de) {
            // Errors are printed to standard error only; the user is told about them by the
            // message in the else branch below.
            System.err.println(de.getMessage());
            for (int i = 0; i < de.getStackTrace().length; i++) {
                System.err.println(de.getStackTrace()[i]);
            }
        }
        catch(IOException ioe) {
            System.err.println(ioe.getMessage());
        }

        // Closed even after an exception, so the file may exist yet be incomplete; it is opened
        // only when the report was generated in full.
        document.close();

        File mfile = new File(filePath);
        if(generated && mfile.exists()) {
            //browse PDF, via intent;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The file is passed to the viewer through a FileProvider content URI under the app's
            // authority, with a read grant, rather than as a raw file path.
            Uri uri = FileProvider.getUriForFile(this,getString(R.string.file_provider_authority), mfile);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            // With no app able to show PDFs, startActivity throws ActivityNotFoundException; it is
            // caught and printed, and no message is shown.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //No application to view
                e.printStackTrace();
            }
        }
        else{
            // Reached when generation failed or the file is missing; the message shows the path
            // that was tried.
            Log.d("RatioActivity", "************ File ERROR");
            showMessage("Error:" + filePath);
        }

    }


    //Show Dialog to choose the device
    public void showDeviceChoiceDialog() {
        // Create the fragment and show it as a dialog.
        DeviceChoiceDialog dialogFragment = DeviceChoiceDialog.newInstance();
        dialogFragment.show(getFragmentManager(), "Graphs");
        // The dialog is given the 0-based index, so slot 1 is shown as choice 0.
        dialogFragment.setDevice(number-1);
    }


    /**
     * num is 0-based: choosing index 2 sets number to 3. Picking the slot that is already selected
     * changes nothing.
     */
    @Override
    public void onDialogOk(int num) {

        Log.d(TAG, "device:" + num);

        //Change device only if it is a different device
        if(number!=(num+1)){
            number = num+1 ;
            //Show a message if the device is not connected (or the service is not bound yet)
            if( bleTargets != null && bleTargets[number]!=null  ) {
                // A message is shown when the slot is empty, the device is not connected, or
                // bleTargets is still null because the service has not connected yet.
                if (!bleTargets[number].isConnected()) {
                    showMessage(getString(R.string.item_device) + number + " is " + getString(R.string.status_notconnected));
                }
            }else{
                showMessage(getString(R.string.item_device) + number + " is "+getString(R.string.status_notconnected));
            }
            //Change the icon in the upper screen
            switch (number){
                // The header icon follows the slot number; values outside 1 to 4 leave the old
                // icon.
                case 1:
                    ivNumber.setImageDrawable( getDrawable(R.drawable.icon_dev_1));
                    break;
                case 2:
                    ivNumber.setImageDrawable( getDrawable(R.drawable.icon_dev_2));
                    break;
                case 3:
                    ivNumber.setImageDrawable( getDrawable(R.drawable.icon_dev_3));
                    break;
                case 4:
                    ivNumber.setImageDrawable( getDrawable(R.drawable.icon_dev_4));
                    break;
            }
            //Cfg devices, set new device to send data
            setDevicesCfg();

            // Clean data screen
            initScreenData();
        }
    }


    /**
     * Cancelling keeps the current slot and its configuration.
     */
    @Override
    public void onDialogCancel() {

    }

}
