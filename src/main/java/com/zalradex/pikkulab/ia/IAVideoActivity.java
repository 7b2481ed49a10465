/*
 * Shows the Posenet fragment, which reports joint angles, above one live plot of a chosen channel
 * from a BLE sensor device, and records the screen while buffering sensor samples and angles for a
 * spreadsheet export. Once the bound service supplies the device array, initGraph points a
 * datasource at one device's circular sample array, and each plot's background thread notifies an
 * observer that redraws the plot at a set interval. The record button asks for screen capture and,
 * if granted, starts RecorderService. Meanwhile the buffering flag makes the devices store samples
 * and the angle listener store rows tagged with the current sample number. Stopping clears the
 * flag and writes the spreadsheet. A self-rescheduling timer refreshes the sample-count label
 * until onDestroy ends it along with the plot threads.
 */
package com.zalradex.pikkulab.ia;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.graph.GraphChoiceDialog;
import com.zalradex.pikkulab.service.RecorderService;
import com.zalradex.pikkulab.sns.SampleAngle;
import com.zalradex.pikkulab.tf.PosenetActivity;
import com.zalradex.pikkulab.video.Camera2ViewFragment;
import com.zalradex.pikkulab.video.VideoTools;
import com.zalradex.pikkulab.xls.ExcelExport;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class IAVideoActivity extends MainBase implements GraphChoiceDialog.GraphChoiceDialogListener {



    String TAG = "Video";

    Context context = this;

    /**
     * Index into bleTargets of the device last picked by initGraph; getNSample reads this device's
     * counter, so the label and the angle tags follow whichever device is plotted.
     */
    private int deviceSelected = 1 ;



    /**
     * Index into the graph_choices array, loaded from the GRAPHV setting and updated by the
     * dialog, which uses it to preset its first choice.
     */
    private int default_graph1 = 0;


    private ImageView ivSetChoices;

    private SessionProfile selectedProfile;



    public static final int BACK_CAMERA = 1;
    public static final int FRONT_CAMERA = 0;

    /**
     * Sizes the per-plot arrays below; idPlots holds a single view id, so plot index 0 is the one
     * in use.
     */
    public static int NUM_GRAPHS = 2;
    public static int SCREEN_RECORD_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The session profile's accelerometer and gyro settings drive both the plot scale and the
        // device configuration, so it is loaded before any graph or device work.
        selectedProfile = ((PikkulabApplication) this.getApplicationContext()).getDaoSession().getSessionProfileDao().load(((PikkulabApplication)this.getApplicationContext()).getCurrentProfile());
        setDefaultGraphs();
        uiInit();
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Listens for device-ready and disconnect broadcasts; the receiver is unregistered in
        // onDestroy.
        IntentFilter i = new IntentFilter("PIKKU_BLE_DISC");
        i.addAction("PIKKU_BLE_READY");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, i);

        VideoTools vtools = ((PikkulabApplication) this.getApplicationContext()).vtools;
        //Setup Posenet
        startVideo();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"onDestroy");
        // Teardown order: stoptimertask nulls the timer so a task already running sees null and
        // does not reschedule, then the plot threads are told to exit and the service is unbound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stoptimertask();

        stopDataThreads();
        doUnbindService();

        super.onDestroy();
    }

    @Override
    public void onResume(){
        Log.i(TAG,"onResume");



        super.onResume();
    }

    @Override
    public void onPause(){
        Log.i(TAG,"onPause");
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        Log.d("Main:","onBackPressed");
        finish();

    }


    private void uiInit() {

        ivSetChoices = (ImageView) findViewById(R.id.ivVideoSettings);
        ivSetChoices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGraphChoiceDialog();
            }
        });

        tvSample = (TextView) findViewById(R.id.nSample);
        fabVideo = (ImageButton) findViewById(R.id.fabRecord);
        fabVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A new recording starts only when no projection is held and RecorderService is
                // not running; otherwise a press stops the service if it is running.
                if (mMediaProjection == null && !isServiceRunning(RecorderService.class))
                {
                    // Disabling first exports any earlier buffer and clears the buffering flag,
                    // because enableStoreInSampleList does nothing while the flag is set; the
                    // device counters are reset in between, before buffering is re-armed.
                    disableStoreInSampleList();
                    resetDevicesNSample();
                    enableStoreInSampleList();
                    // request screen projection
                    startActivityForResult(mProjectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
                    // The icon switches to stop before the user answers the prompt;
                    // onActivityResult restores it if capture is refused.
                    fabVideo.setImageResource(R.drawable.btn_stop);
                }
                else
                {
                    if(isServiceRunning(RecorderService.class)){
                        stopRecording();
                        disableStoreInSampleList();
                        fabVideo.setImageResource(R.drawable.btn_start);
                    }
                }
            }
        });

        // Long presses are consumed and do nothing.
        fabVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                return true;
            }
        });
    }

    //INIT THE GRAPH
    void initGraph(int nplot, int n) {
        // 9 graph choices per device: device = n / 9 + 1, channel = n % 9
        int bleDevice = (n / 9) + 1;
        // For example, n = 10 gives device 2 and channel 1; channels 0-2, 3-5 and 6-8 map to
        // sensor groups 1, 2 and 3 through graph / 3 + 1.
        int graph = (n % 9);
        deviceSelected = bleDevice;
        // Nothing is plotted until initWhenConnected has supplied the device array.
        if (bleTargets == null){return;}
        if ((this.bleTargets[deviceSelected] != null) && (this.bleTargets[deviceSelected].isConnected())) {

            // The previous datasource in this slot is told to stop before the slot is replaced;
            // its thread exits after its current sleep.
            if ( (data.length > nplot) && (data[nplot] != null))
            {
                data[nplot].stopThread();
            }

            data[nplot] = new SampleDynamicXYDatasource();
            // setSource must run before createGraph, because the series constructor calls clear(),
            // which writes into the source array.
            data[nplot].setSource(this.bleTargets[deviceSelected].getSensorDevice().samplesCircular[graph]);
            createGraph((XYPlot) findViewById(idPlots[nplot]), data[nplot], (graph / 3) + 1,nplot);

            String graphChoices[] = getResources().getStringArray(R.array.graph_choices);
            ((XYPlot) findViewById(idPlots[nplot])).setTitle(graphChoices[n].toString());
            // Each plot gets its own thread driving redraws, running until stopThread is called.
            graphThread[nplot] = new Thread(data[nplot]);
            graphThread[nplot].start();
            this.bleTargets[deviceSelected].setStoreInCircularBuffer(0, true);

            // The device is reconfigured from the profile and the stored frequency each time a
            // graph is chosen, then the plot is set to the 50 ms refresh interval.
            configureDevice(deviceSelected);
            data[nplot].runFast();
        } else {
            showMessage(getString(R.string.item_device) + bleDevice + " is "+getString(R.string.status_notconnected));
        }
    }

    /**
     * Switches one plot between the 50 ms and 10 s redraw intervals; a slot with no datasource is
     * ignored.
     */
    void graphUpdateFast (int g){
        if (data[g] != null)
            data[g].runFast();
    }
    void graphUpdateSlow (int g){
        if (data[g] != null)
            data[g].runSlow();
    }

    void setActive(ImageButton graphIconButton, boolean active) {
        graphIconButton.setActivated(active);
    }

    public void createGraph(XYPlot plot, SampleDynamicXYDatasource inputData, int sensor, int gPlot) {

        // dynamicPlot is shared across plots and ends up holding whichever plot was configured
        // last.
        dynamicPlot = plot;

        // An updater already in this slot is removed from the slot's datasource before a new one
        // is made for the plot.
        if (plotUpdaters[gPlot] != null) {
            data[gPlot].removeObserver(plotUpdaters[gPlot]);
        }
        plotUpdaters[gPlot] = new MyPlotUpdater(dynamicPlot);



        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));

        // The old series is removed so that re-selecting a graph does not stack lines on the plot.
        if (sine1Series[gPlot] != null) {
            dynamicPlot.removeSeries(sine1Series[gPlot]);
        }

        // The datasource ignores the series index, so index 0 simply serves its single window.
        sine1Series[gPlot] = new SampleDynamicSeries(inputData, 0, "X");

        LineAndPointFormatter formatter;
        if (sensor == 1) {
            formatter = new LineAndPointFormatter(Color.rgb(255, 255, 255), null, null, null);
        } else {
            formatter = new LineAndPointFormatter(Color.rgb(255, 255, 255), null, null, null);
        }

        formatter.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        formatter.getLinePaint().setStrokeWidth(4);

        dynamicPlot.addSeries(sine1Series[gPlot], formatter);

        data[gPlot].addObserver(plotUpdaters[gPlot]);

        dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // Domain ticks fall every 10 samples across the fixed 100-sample window.
        dynamicPlot.setDomainStepValue(10);
        dynamicPlot.setRangeValueFormat(new DecimalFormat("###"));
        dynamicPlot.setUserRangeOrigin(0);

        // Sensor group 1 uses a symmetric range from the profile's accelerometer setting; for
        // example, setting 16 gives limits -8 to 8 with a tick every 2.
        if (sensor == 1) {
            dynamicPlot.setRangeBoundaries(getGraphLimit()*-1, getGraphLimit(), BoundaryMode.FIXED);

            int gMax = selectedProfile.getSensor_acel_config();

            //Set div acceleration - 2g, 4g, 8g, 16g
            switch (gMax){
                case 0:dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1.0);break;
                case 8:dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1.0);break;
                case 16:dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2.0);break;
                case 24:dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 4.0);break;
            }

        } else if (sensor == 2) {
            // Group 2 uses a fixed range of -500 to 500 with ticks every 100; any other group uses
            // -2 to 2 with ticks every 2.
            dynamicPlot.setRangeBoundaries(-500, 500, BoundaryMode.FIXED);
            dynamicPlot.setRangeStepMode(XYStepMode.INCREMENT_BY_VAL);
            dynamicPlot.setRangeStepValue(100);

        } else {
            dynamicPlot.setRangeBoundaries(-2, 2, BoundaryMode.FIXED);
            dynamicPlot.setRangeStepMode(XYStepMode.INCREMENT_BY_VAL);
            dynamicPlot.setRangeStepValue(2);

        }
    }

    /* HELPERS */
    private void sendAllUnixTime(){
        if (bleTargets == null){return;}
        byte [] orden = new byte [4];
        // Seconds since the epoch, cast to int, are split into four bytes with the most
        // significant first; for example, 0x01020304 becomes 1, 2, 3, 4.
        int currentTime = (int)(System.currentTimeMillis() / 1000L);
        orden[0]=(byte)(currentTime>>24);
        orden[1]=(byte)(currentTime>>16);
        orden[2]=(byte)(currentTime>>8);
        orden[3]=(byte)currentTime;

        byte [] orden2 = new byte []{0,0,0,0};

        for (int i=0;i< NUM_GRAPHS;i++){
            if (bleTargets[i]!=null){
                sendUnixTime(i,orden2);
            }
        }
    }

    /**
     * Writes the four bytes to characteristic ff3d of one device and skips a disconnected one; the
     * caller must make sure the slot is non-null.
     */
    private void sendUnixTime(int deviceId, byte[] orden){
        if (this.bleTargets[deviceId].isConnected())
            this.bleTargets[deviceId].writeChar("ff3d",orden);
    }

    private void stopDataThreads(){
        // This only signals the loops; each thread finishes after its current sleep, which can be
        // up to 10 s in slow mode.
        for (int i=0;i<NUM_GRAPHS;i++){
            if (data[i]!=null){
                data[i].stopThread();
            }
        }
    }

    private void exportToXLS() {
        // Writes the buffered device samples together with every angle row in angleList, then
        // shows the returned message.
        ExcelExport expXLS = new ExcelExport(bleTargets);
        expXLS.setAnglesList(angleList);
        String XLSmsg = expXLS.generateWithAngles("");
        showMessage("XLS:"+XLSmsg);

    }

    /**
     * Device array from the bound service, null until initWhenConnected; the loops here index it
     * from 1 to 4, so it needs at least five slots.
     */
    BlueRemDevice [] bleTargets;
    Camera2ViewFragment camera2VideoFragment;
    private PosenetActivity posenetFragment;
    private Thread[] graphThread = new Thread[NUM_GRAPHS];
    /**
     * One datasource per plot slot; each one reads a device's circular array and drives its plot's
     * redraws.
     */
    SampleDynamicXYDatasource [] data = new SampleDynamicXYDatasource[NUM_GRAPHS];
    SampleDynamicSeries [] sine1Series = new SampleDynamicSeries[NUM_GRAPHS];
    private  XYPlot dynamicPlot;
    private MyPlotUpdater[] plotUpdaters = new MyPlotUpdater[NUM_GRAPHS];


    private ImageButton fabVideo;

    private int [] idPlots = new int [] {R.id.videoplot1};


    private int cameraToUse = BACK_CAMERA;

    //AngleJoints
    public static int ANGLE_HIP_KNEE_LEFT = 1;
    public static int ANGLE_ELBOW_WRIST_LEFT = 2;
    public static int ANGLE_SHOULDER_ELBOW_LEFT = 3;
    public static int ANGLE_KNEE_ANKLE_RIGHT = 4;
    public static int ANGLE_HIP_KNEE_RIGHT = 5;
    public static int ANGLE_ELBOW_WRIST_RIGHT = 6;
    public static int ANGLE_SHOULDER_ELBOW_RIGHT = 7;
    public static int ANGLE_LEG_LEFT = 8;
    public static int ANGLE_KNEE_ANKLE_LEFT = 0;
    public static int ANGLE_LEG_RIGHT = 9;

    String prefix = "lab";
    //TIMER
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Timer.schedule uses this as a delay in milliseconds, so the label refreshes about every 100
     * ms.
     */
    private int timer_seconds = 100;
    private TextView tvSample;
    /**
     * True while a recording is buffering; it becomes true only when bleTargets is non-null, which
     * the disable path and the angle listener rely on.
     */
    private boolean buffering = false;
    /**
     * Angle rows appended by the pose listener while buffering and read by exportToXLS.
     */
    private List<SampleAngle> angleList = new ArrayList<SampleAngle>();

    @Override
    public void initWhenConnected() {
        // Fetches the device array from mBoundService; everything that indexes bleTargets depends
        // on this having run.
        bleTargets = mBoundService.getTargets();
        // The "xls:N" label reads bleTargets, so its timer starts once they are here.
        startTimer(timer_seconds);
        setDevicesCfg();
        // Starts plot 0 on choice 1, which is device 1, channel 1, in sensor group 1, regardless
        // of the saved default_graph1.
        initGraph(0,1);
        Log.d(TAG,"Service Bound");
    }

    public void showGraphChoiceDialog() {

        GraphChoiceDialog dialog = GraphChoiceDialog.newInstance();
        dialog.show(getFragmentManager(), "Graphs");
        // The first choice is preset to the saved graph, and choices 2 and 3 are hidden because
        // only one plot is shown here.
        dialog.setGraphs(default_graph1, 0, 0);

        dialog.hideChoice(2);
        dialog.hideChoice(3);
        dialog.showFrequency();


    }

    @Override
    public void onDialogOk(int graph1, int graph2, int graph3) {
        Log.d(TAG, "graph1:" + graph1 + " graph2:" + graph2 + " graph3:" + graph3);
        // Saves the choice under GRAPHV, which setDefaultGraphs reads back on the next onCreate,
        // then rebuilds plot 0.
        default_graph1 = graph1;
        ((PikkulabApplication) this.getApplicationContext()).setCfgPar("GRAPHV", default_graph1);
        initGraph(0, graph1);

    }

    @Override
    public void onDialogCancel(){}

    private void setDevicesCfg(){
        // Only device slots 1 to 4 are configured, and only if they are connected.
        for (int i=1;i<=4;i++){
            if ( (this.bleTargets[i] != null) && (this.bleTargets[i].isConnected()) ){
                configureDevice(i);
            }
        }
    }

    private void configureDevice(int deviceSelected){
        // Sampling frequency in Hz, 20 by default; the period passed below is 1000 / freq ms (20
        // Hz gives 50), so the stored value must be nonzero.
        int sampling_freq = PreferenceManager.getDefaultSharedPreferences(this).getInt("frequency_key", 20);
        this.bleTargets[deviceSelected].getSensorDevice().snsCfg.setMpuMode((byte) 0x01);
        // The accelerometer and gyro fields come from the session profile as bytes; the settings
        // are stored before createOrders and cfgMPU, which are called in that order.
        this.bleTargets[deviceSelected].getSensorDevice().snsCfg.setSensorsCfg((byte) 0x07, (byte) 0x38, (byte) 0x40,  selectedProfile.getSensor_acel_config().byteValue(), selectedProfile.getSensor_gyro_config().byteValue(), 1000 / sampling_freq, (byte) 0x01);
        this.bleTargets[deviceSelected].getSensorDevice().snsCfg.createOrders();
        this.bleTargets[deviceSelected].cfgMPU();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // An OK result starts RecorderService, passing the capture grant's Intent and result code
        // as extras.
        if (resultCode == RESULT_OK)
        {
            enableStoreInSampleList();
            Intent intent = new Intent(this, RecorderService.class);
            intent.setAction("com.zalradex.pikkulab.action.startrecording");
            intent.putExtra("recorder_intent_data", data);
            intent.putExtra("recorder_intent_result", resultCode);
            startService(intent);
        }
        else
        {
            // A refused capture ends buffering, which also exports what was buffered, and resets
            // the button icon.
            disableStoreInSampleList();
            fabVideo.setImageResource(R.drawable.btn_start);
        }
    }


    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;


    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for a matching class name; the record button uses this to
        // decide whether a recording is active.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    private void stopRecording() {
        // Stopping is sent as an action intent to RecorderService through startService.
        Intent i = new Intent(this, RecorderService.class);
        i.setAction("com.zalradex.pikkulab.action.stoprecording");
        startService(i);
    }

    private void setPosenetListener() {
        if (posenetFragment != null)
        {
            posenetFragment.setListener(new PosenetActivity.OnPosenetListenerInterface()
            {
                @Override
                public void onAnglesReady(Float[] angles)
                {

                    // Angles are kept only while buffering, each row tagged with the selected
                    // device's current sample number.
                    if (buffering)
                    {

                        int nsample = getNSample();
                        SampleAngle ra = new SampleAngle(nsample);
                        // Copies the first eight entries, so the array must hold at least eight.
                        for (int i = 0; i < 8; i++) {
                            ra.setAngle(i, angles[i]);
                        }
                        angleList.add(ra);
                    }
                }
            });
        }
    }

    private void startCapturing(){
        enableStoreInSampleList();

        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction("com.zalradex.pikkulab.action.startrecording");
        intent.putExtra("recorder_intent_data", data);
        intent.putExtra("recorder_intent_result", RESULT_OK);
        startService(intent);
    }

    private void startVideo() {
        // The fragment fills R.id.VideoFragment, and the listener is attached right after, once
        // the fragment object exists.
        posenetFragment = new PosenetActivity();
        getSupportFragmentManager().beginTransaction().replace(R.id.VideoFragment,posenetFragment).commit();
        setPosenetListener();
    }

    private int getGraphLimit() {
        int gMax =4;
        // The initial 4 is overwritten; profile values 0, 8, 16 and 24 map to limits 2, 4, 8 and
        // 16, and anything else maps to 4.
        gMax = selectedProfile.getSensor_acel_config();
        //Set div acceleration - 2g, 4g, 8g, 16g
        switch (gMax){
            case 0:gMax= 2;break;
            case 8:gMax= 4;break;
            case 16:gMax= 8;break;
            case 24:gMax= 16;break;
            default:gMax= 4;break;

        }
        return gMax;
    }

    /**
     * Adapts a datasource to the plot's XYSeries interface; the plot calls size, getX and getY on
     * each redraw.
     */
    class SampleDynamicSeries implements XYSeries {
        private SampleDynamicXYDatasource datasource;
        private int seriesIndex;
        private String title;

        public SampleDynamicSeries(SampleDynamicXYDatasource datasource, int seriesIndex, String title) {
            this.datasource = datasource;
            this.seriesIndex = seriesIndex;
            this.title = title;
            // Zeroes the first 100 entries of the source array, which is a device's live buffer,
            // so setSource must already have been called.
            datasource.clear();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int size() {
            return datasource.getItemCount(seriesIndex);
        }

        @Override
        public Number getX(int index) {
            return datasource.getX(seriesIndex, index);
        }

        @Override
        public Number getY(int index) {
            return datasource.getY(seriesIndex, index);
        }
    }

    /**
     * Serves a fixed 100-sample window of a shared float array and, on its own thread, signals
     * observers at the chosen interval.
     */
    class SampleDynamicXYDatasource implements Runnable {
        private float[] samples;

        /**
         * Declared volatile so that a stopThread call from the UI thread is seen by the loop.
         */
        private volatile boolean keepRunning = true;
        private int SAMPLE_SIZE = 100;
        /**
         * Intervals in ms: freq1 is the slow 10 s mode and freq2 the fast 50 ms mode, about 20
         * redraws a second.
         */
        private int freq1 = 10000;
        private int freq2 = 50;
        private int freq_refresh = freq2;
        private int n_refresh = 0;

        /**
         * Observable only notifies when its changed flag is set, so this override sets the flag
         * first on every call.
         */
        class MyObservable extends Observable {
            @Override
            public void notifyObservers() {
                setChanged();
                super.notifyObservers();
            }
        }


        // encapsulates management of the observers watching this datasource for update events
        private MyObservable notifier;

        public SampleDynamicXYDatasource() {
            notifier = new MyObservable();
        }

        public void setSource(float[] source) {
            samples = source;
        }

        public void stopThread() {
            keepRunning = false;
        }

        public void runFast() {
            freq_refresh = freq2;
        }

        public void runSlow() {
            freq_refresh = freq1;
        }

        @Override
        public void run() {
            try {
                while (keepRunning) {
                    n_refresh++;
                    // Observers run synchronously on this background thread, so plot.redraw is
                    // called from here rather than from the UI thread.
                    Thread.sleep(freq_refresh);

                    notifier.notifyObservers();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public int getItemCount(int series) {
            return SAMPLE_SIZE;
        }

        /**
         * X is just the index, 0 to 99; indices past the window throw.
         */
        public Number getX(int series, int index) {
            if (index >= SAMPLE_SIZE) {
                throw new IllegalArgumentException();
            }
            return index;
        }

        public Number getY(int series, int index) {
            if (index >= SAMPLE_SIZE) {
                throw new IllegalArgumentException();
            }
            // Y is read straight from the device array at call time, so the plot shows whatever
            // the device has written by then.
            return samples[index];
        }

        public void addObserver(Observer observer) {
            notifier.addObserver(observer);
        }

        public void removeObserver(Observer observer) {
            notifier.deleteObserver(observer);
        }

        public void clear() {
            for (int i=0;i<SAMPLE_SIZE;i++){ samples[i]=0; }
        }

    }

    /**
     * Redraws its plot on each datasource notification.
     */
    private class MyPlotUpdater implements Observer {
        Plot plot;

        public MyPlotUpdater(Plot plot) {
            this.plot = plot;
        }

        @Override
        public void update(Observable o, Object arg) {
            plot.redraw();
        }
    }

    //////////////////////////////////////////////////////
    ///     TIMER Related Functions
    ////////////////////////////////////////////////////////

    // This is java.util.Timer
    public synchronized void startTimer(int seconds) {
        //set a new Timer
        stoptimertask();
        // Any running timer is cancelled first; the new task fires once after the delay and then
        // reschedules itself.
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the task once after the given delay in ms
        timer.schedule(timerTask, seconds);
    }

    public synchronized void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // Setting timer to null is what stops the self-rescheduling task, which checks the
            // field before starting the next cycle.
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // The label update goes through runOnUiThread because a TimerTask runs on the
                // timer's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvSample.setText("xls:"+getNSample());
                    }
                });
                // The task reschedules itself through a fresh Timer each cycle, unless stoptimertask
                // in onDestroy has ended the chain.
                synchronized (IAVideoActivity.this) { if (timer != null) startTimer(timer_seconds); }
            }

        };
    }

    private void resetDevicesNSample() {
        if (bleTargets == null){return;}
        // Each present device in slots 1 to 4 gets its sampleReset flag set, and connected ones
        // also get four zero bytes on characteristic ff3d.
        byte [] orden = new byte []{0,0,0,0};
        for (int i=1;i<=4;i++){
            if (this.bleTargets[i] != null) {
                this.bleTargets[i].getSensorDevice().sampleReset = true;
                if ( this.bleTargets[i].isConnected() ) {
                    this.bleTargets[i].writeChar("ff3d",orden);
                }
            }
        }
    }

    private void enableStoreInSampleList() {
        if (bleTargets == null){return;}
        // The flag guard stops repeated calls from re-arming the devices; with no device array the
        // flag stays false.
        if (!buffering) {
            for (int i = 1; i <= 4; i++) {
                if (this.bleTargets[i] != null) {
                    this.bleTargets[i].setStoreInSampleList(true);
                }
            }
            buffering = true;
        }
    }
    private void disableStoreInSampleList() {
        // Only an active buffering session is ended; the export runs once per session, after
        // device storing is turned off.
        if (buffering) {
            for (int i = 1; i <= 4; i++) {
                if (this.bleTargets[i] != null) {
                    this.bleTargets[i].setStoreInSampleList(false);
                }
            }
            buffering = false;
            exportToXLS();
        }
    }

    private int getNSample() {

        // Falls back to 0 when the selected slot or its sensor object is missing.
        if ((this.bleTargets[deviceSelected] != null) && (this.bleTargets[deviceSelected].getSensorDevice() != null)) {
            return this.bleTargets[deviceSelected].getSensorDevice().getNcurrentsample();
        }
        return 0;
    }

    private void setDefaultGraphs(){
        // The stored GRAPHV value must parse as an int, or onCreate throws NumberFormatException.
        default_graph1  = Integer.parseInt(((PikkulabApplication) this.getApplicationContext()).getCfgPar("GRAPHV").getValue());
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Sensors Receiver:", intent.getAction());

            if (intent.getAction().equals("PIKKU_BLE_READY")) {
                int deviceId = intent.getIntExtra("device", -1);

            } else if (intent.getAction().equals("PIKKU_BLE_DISC")) {
                int deviceId = intent.getIntExtra("device", -1);

            }
        }
    };

}
