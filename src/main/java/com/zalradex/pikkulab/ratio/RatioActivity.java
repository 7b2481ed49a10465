/*
 * Shows a ratio screen with up to four sensor panels, one for each device slot enabled in the
 * current session profile, and writes a PDF report of the ratios on request. onCreate loads the
 * profile, which uiInit needs in order to hide the panels of disabled slots, and then starts a
 * self-renewing one-second timer. When initWhenConnected runs, each present device in slots 1 to 4
 * gets the shared LabSensorManager and has post-processing switched on, and each connected one
 * also receives the sensor configuration. Panel buttons reach the same manager through
 * onFragmentInteraction, and createReport turns its ratios into a PDF that is handed to a PDF
 * viewer. onDestroy removes the receiver, timer and post-processing before unbinding.
 */
package com.zalradex.pikkulab.ratio;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.sns.LabSensorManager;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RatioActivity extends MainBase implements RatioFragment.OnRatioFragmentListener {

    String TAG = "Ratios";

    private Timer                   timer;
    private TimerTask               timerTask;
    private int timer_seconds = 1000;
    /**
     * Tracks whether post-processing was switched on for the devices, so enablePostProcess and
     * disablePostProcess each act only once per change of state.
     */
    private boolean                 post_processing = false;

    private LinearLayout llRatio12;
    private LinearLayout llRatio1;
    private LinearLayout llRatio2;
    private LinearLayout llRatio34;
    private LinearLayout llRatio3;
    private LinearLayout llRatio4;
    private ImageView   ivPdf;

    private RatioFragment ratioFragment1;
    private RatioFragment ratioFragment2;
    private RatioFragment ratioFragment3;
    private RatioFragment ratioFragment4;

    /**
     * Device slots as returned by the bound service. Only indexes 1 to 4 are read, so the array
     * needs at least five entries.
     */
    BlueRemDevice[] bleTargets;

    private SessionProfile selectedProfile;

    /**
     * One manager is shared by all four device slots. It gathers their values, holds the
     * per-device offset and reset switches, and supplies the ratios for the report.
     */
    private LabSensorManager labSensorManager = new LabSensorManager(this, 0, false);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratios);

        // The profile is read through the application's DAO session, using the current profile
        // key. uiInit and configureDevice both read it, so it must be loaded before uiInit runs.
        selectedProfile =   ((PikkulabApplication) getApplicationContext()).
                getDaoSession().
                getSessionProfileDao().
                load(((PikkulabApplication) getApplicationContext()).getCurrentProfile());


        uiInit();

        startTimer(timer_seconds);


    }

    @Override
    public void onDestroy() {

        Log.i( "SensorsMain", "onDestroy" );
        // Teardown runs in reverse order of setup. The receiver goes first, then the timer chain
        // ends, then post-processing is turned off on the devices while the service is still
        // bound, and only then is the service unbound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        stoptimertask();
        disablePostProcess();
        doUnbindService();

        super.onDestroy();

    }

    @Override
    public void onResume(){
        Log.i( "SensorsMain", "onResume" );

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.d("Main:","onBackPressed");

        this.finish();
    }

    private void uiInit() {

        // Listens for device-disconnected and device-ready broadcasts sent inside the app.
        // onDestroy unregisters the same receiver.
        IntentFilter filter = new IntentFilter("PIKKU_BLE_DISC");
        filter.addAction("PIKKU_BLE_READY");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);

        llRatio12 = (LinearLayout) findViewById(R.id.llRatio12);
        llRatio34 = (LinearLayout) findViewById(R.id.llRatio34);

        llRatio1 = (LinearLayout) findViewById(R.id.llRatio1);
        llRatio2 = (LinearLayout) findViewById(R.id.llRatio2);

        llRatio3 = (LinearLayout) findViewById(R.id.llRatio3);
        llRatio4 = (LinearLayout) findViewById(R.id.llRatio4);

        ivPdf = (ImageView) findViewById(R.id.ivPdf);
        ivPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createReport();


            }
        });


        // A disabled slot keeps its space (INVISIBLE), and its fragment field stays null. An
        // enabled slot's fragment is told which device number it stands for, so its button events
        // arrive carrying that number.
        if(selectedProfile.getEnable_dev1()){
            ratioFragment1 = (RatioFragment) getFragmentManager().findFragmentById(R.id.frRatio1);
            ratioFragment1.setNumber(1);
        }else{
            llRatio1.setVisibility(View.INVISIBLE);
        }
        if(selectedProfile.getEnable_dev2()){
            ratioFragment2 = (RatioFragment) getFragmentManager().findFragmentById(R.id.frRatio2);
            ratioFragment2.setNumber(2);
        }else {
            llRatio2.setVisibility(View.INVISIBLE);
        }

        if(selectedProfile.getEnable_dev3()){
            ratioFragment3 = (RatioFragment) getFragmentManager().findFragmentById(R.id.frRatio3);
            ratioFragment3.setNumber(3);
        } else {
            llRatio3.setVisibility(View.INVISIBLE);
        }
        if(selectedProfile.getEnable_dev4()){
            ratioFragment4 = (RatioFragment) getFragmentManager().findFragmentById(R.id.frRatio4);
            ratioFragment4.setNumber(4);
        }else {
            llRatio4.setVisibility(View.INVISIBLE);
        }


        // When both slots of a row are off, the whole row is removed (GONE). The info panel then
        // gets zero width and a weight of 0.5, so its width comes from the weight.
        if(!selectedProfile.getEnable_dev1() && !selectedProfile.getEnable_dev2()){

            llRatio12.setVisibility(View.GONE);

            //Update weights
            LinearLayout llInfo = (LinearLayout) findViewById(R.id.llInfo);
            llInfo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
        }

        if(!selectedProfile.getEnable_dev3() && !selectedProfile.getEnable_dev4()){

            llRatio34.setVisibility(View.GONE);
            //Update weights
            LinearLayout llInfo = (LinearLayout) findViewById(R.id.llInfo);
            llInfo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
        }



    }

    /**
     * Schedules one run, after time milliseconds, on a fresh Timer that replaces any running one.
     * The task calls this again, so runs repeat every time milliseconds until stoptimertask is
     * called. Both methods synchronize on the activity, so a stop from onDestroy cannot interleave
     * with the rescheduling from the timer thread.
     */
    public synchronized void startTimer(int time) {

        //Cancel task if it is running
        stoptimertask();

        //Create timers
        timer = new Timer();

        //Initialize the task
        initializeTimerTask();

        // Set the task
        timer.schedule(timerTask,time);
    }

    /**
     * The task checks that timer is not null before rescheduling, so once it is null here, a run
     * already under way starts no new timer.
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
                // This runs on the Timer's own thread. Cancelling that Timer from inside its task
                // is allowed and makes this its last run, after which a new Timer takes over,
                // unless stoptimertask has ended the chain.
                synchronized (RatioActivity.this) { if (timer != null) startTimer(timer_seconds); }
            }
        };
    }

    @Override
    public void initWhenConnected() {

        // Attaches the shared manager to each present device, then switches post-processing on and
        // sends the sensor configuration to the devices that are connected.
        bleTargets = mBoundService.getTargets();

        if(bleTargets != null) {
            registerManager();
        }
        enablePostProcess();
        setDevicesCfg();
    }

    private void registerManager(){
        for(int i=1;i<=4;i++){
            if(bleTargets[i] != null)  {
                bleTargets[i].registerSensorManager(labSensorManager);
            }
        }
    }

    private void enablePostProcess(){
        if(!post_processing) {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) {
                    bleTargets[i].setPostProcessValues(true);
                }
            }
            post_processing = true;
        }
    }

    private void disablePostProcess(){
        if(post_processing) {
            for (int i = 1; i <= 4; i++) {
                if (bleTargets[i] != null) {
                    bleTargets[i].setPostProcessValues(false);
                }
            }
            post_processing = false;
        }
    }

    /**
     * Re-attaches the manager to one slot and switches its post-processing on. Unlike
     * initWhenConnected, it sends no sensor configuration.
     */
    private void reEnableDevice(int number){

        if(bleTargets[number] != null){

            bleTargets[number].registerSensorManager(labSensorManager);
            bleTargets[number].setPostProcessValues(true);
        }
    }

    private void setDevicesCfg(){

        for(int i=1;i<=4;i++){
            if(bleTargets[i] != null) {
                if (bleTargets[i].isConnected()){ // Device connected
                    configureDevice(i);
                }
            }
        }
    }

    /**
     * Fills the device's sensor configuration in place, builds the command orders from it with
     * createOrders, and only then sends them with cfgMPU, so this order must be kept. The sampling
     * value comes from the profile and is cast to a byte, so only its low eight bits are sent.
     */
    private void configureDevice(int number){

        // Configure Active Sensors
        bleTargets[number].getSensorDevice().snsCfg.setMpuMode((byte) 1);

        bleTargets[number].getSensorDevice().snsCfg.setSensorsCfg(
                (byte) 7,                                                   // Active sensors
                (byte) 56,                                                  // Gyroscope
                (byte) 64,                                                  // Accelerometer
                (byte) selectedProfile.getSensor_acel_config().intValue() , // Sampling Ratio
                (byte) 16,                                                  // Accelerometer filter
                50,                                                         // QUA Periode
                (byte) 1);                                                  // Filters

        bleTargets[number].getSensorDevice().snsCfg.createOrders();

        //Send commands to the device
        bleTargets[number].cfgMPU();
    }

    @Override
    public void onFragmentInteraction(int number, int action, boolean active) {

        // Routes a fragment button to the manager for that device number, passing the active flag
        // through. Any other action is ignored.
        switch(action){
            case RatioFragment.OFFSET_BUTTON:
                labSensorManager.setOffset(number,active);
                break;
            case RatioFragment.RESET_BUTTON:
                labSensorManager.setReset(number,active);
                break;

        }
    }

    public void createReport(){

        // The name holds the date and time, e.g. report_ratios_20240518142530.pdf. A report made
        // twice in one second replaces the earlier file.
        String timeStamp = "" + DateFormat.format("yyyyMMddHHmmss", new Date());

        // Reports go to a Pikkulab folder at the top of external storage. mkdir creates only that
        // last folder, and if the folder is missing, the failure shows up as an IOException when
        // the stream opens.
        Document document = new Document();
        String PATH = Environment.getExternalStorageDirectory() + File.separator + "Pikkulab";

        String document_name = PATH + "/report_ratios_" + timeStamp +".pdf";
        boolean generated = false;

        try {
            File folder = new File(PATH);

            if (!folder.exists()) {
                folder.mkdir();
            }

            PdfWriter writer=PdfWriter.getInstance(document, new FileOutputStream(document_name));

            // RatioPDF receives the writer, the document and the current ratios, and writes the
            // content. An error from any of these steps is printed and leaves generated false.
            RatioInfo r = labSensorManager.getRatiosFoReport();

            RatioPDF event = new RatioPDF(writer,document,this,r,"RATIO REPORT");

            event.generateReport();
            generated = true;

        }catch (DocumentException de){
            System.err.println(de.getMessage());
            for (int e =0; e< de.getStackTrace().length;e++){
                System.err.println(de.getStackTrace()[e]);
            }
        }catch (IOException ie){
            System.err.println(ie.getMessage());
        }

        // The document is closed on every path, after success or failure.
        document.close();

        File file = new File(document_name);
        // The file exists as soon as the output stream has opened, even if generation failed
        // later, so only a report generated in full is opened.
        if (generated && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The viewer gets a content URI from the app's FileProvider authority plus a read
            // grant, not a file path. If no app can show PDFs, the error is only printed.
            Uri myurl= FileProvider.getUriForFile(this,getString(R.string.file_provider_authority) ,file);
            intent.setDataAndType(myurl, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when generation failed. The user sees the intended file path in the message.
            Log.d("RatioActivity","************ File ERROR");
            showMessage("Error:" + document_name);
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Sensors Receiver:", intent.getAction());

            if(intent.getAction().equals("PIKKU_BLE_READY")){

                intent.getIntExtra("device", -1);

            } else if (intent.getAction().equals ("PIKKU_BLE_DISC")){

                intent.getIntExtra("device", -1);
            }


        }
    };


}
