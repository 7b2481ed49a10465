/*
 * Shows a camera preview fragment beside a live plot of one sensor channel from the BLE devices
 * held by the bound service, and drives screen recording through MediaProjection and
 * RecorderService while the devices buffer samples. onCreate loads the profile, the stored graph
 * choice, the UI and the camera fragment, but the plot, the devices and the sample-count label
 * only start in initWhenConnected, once the service hands over bleTargets. A graph option picks a
 * device and a channel. A background datasource thread then ticks an observer that redraws the
 * plot from that device's live array. The buffering flag decides when stopping a recording exports
 * the samples to an XLS file.
 */
package com.zalradex.pikkulab.video;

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
import com.zalradex.pikkulab.xls.ExcelExport;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends MainBase implements GraphChoiceDialog.GraphChoiceDialogListener {

    /**
     * Stays null until initWhenConnected, and is indexed by device number: the graph, config and
     * buffering code use indexes 1 to 4, while sendAllUnixTime uses 0 to NUM_GRAPHS-1.
     */
    BlueRemDevice[] bleTargets;

    String TAG = "Video";
    Context context = this;
    /**
     * Set by initGraph from the decoded graph option and read by getNSample, so the "xls:N" label
     * follows the device whose channel is plotted.
     */
    private int deviceSelected = 1;
    /**
     * Graph option shown in the dialog, loaded from and saved under the "GRAPHV" config key.
     */
    private int default_graph1 = 0;
    private XYPlot dynamicPlot;
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;
    private int cameraToUse = BACK_CAMERA;
    Camera2ViewFragment camera2VideoFragment;
    /**
     * Holds a single plot view, so plotID 0 is the only index initGraph can use.
     */
    private int[] idPlots = {R.id.videoplot1};
    private ImageView ivSetChoices;
    private ImageButton fabVideo;
    private SessionProfile selectedProfile;
    String prefix = "lab";

    SampleDynamicXYDatasource[] data;
    private Thread[] graphThread;

    /**
     * NUM_GRAPHS is static and already 2 when this initializer runs; the constructor allocates the
     * same size again.
     */
    private MyPlotUpdater[] plotUpdaters = new MyPlotUpdater[NUM_GRAPHS];
    SampleDynamicSeries[] sine1Series = new SampleDynamicSeries[NUM_GRAPHS];

    /**
     * Loop bound in stopDataThreads and sendAllUnixTime, so it must match the arrays the
     * constructor sizes from it.
     */
    public static int NUM_GRAPHS = 2;
    /**
     * Passed to Timer.schedule, which takes milliseconds, so the label refreshes about every 100
     * ms.
     */
    private int timer_seconds = 100;
    private TimerTask timerTask;
    private TextView tvSample;

    /* Recording */
    public static int SCREEN_RECORD_REQUEST_CODE = 1;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;


    public VideoActivity() {
        plotUpdaters = new MyPlotUpdater[NUM_GRAPHS];
        sine1Series = new SampleDynamicSeries[NUM_GRAPHS];
        data = new SampleDynamicXYDatasource[NUM_GRAPHS];
        graphThread = new Thread[NUM_GRAPHS];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        selectedProfile = ((PikkulabApplication) getApplicationContext()).getDaoSession().getSessionProfileDao()
                .load(((PikkulabApplication) getApplicationContext()).getCurrentProfile());

        setDefaultGraphs();
        uiInit();


        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        IntentFilter filter = new IntentFilter("PIKKU_BLE_DISC");
        filter.addAction("PIKKU_BLE_READY");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        VideoTools vtools = ((PikkulabApplication) getApplicationContext()).vtools;

        startVideo();

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stoptimertask();

        stopDataThreads();
        doUnbindService();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.d("Main:", "onBackPressed");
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
            public void onClick(View view) {
                // Recording starts only once the service is bound, when no projection exists and
                // the recorder service is not running. Disabling first exports any buffer still
                // open, then the counters are reset and buffering restarts. The stop icon is set
                // before the user answers the capture prompt, and onActivityResult puts it back on
                // refusal.
                if (bleTargets != null && mMediaProjection == null && !isServiceRunning(RecorderService.class)) {
                    disableStoreInSampleList();
                    resetDevicesNSample();
                    enableStoreInSampleList();
                    startActivityForResult(mProjectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
                    fabVideo.setImageResource(R.drawable.btn_stop);
                }else if (isServiceRunning(RecorderService.class)) {
                    stopRecording();
                    disableStoreInSampleList();
                    fabVideo.setImageResource(R.drawable.btn_start);
                }
            }
        });
        fabVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the record click handler does not
                // also run.
                return true;
            }
        });
    }

    /**
     * The option packs a device and a channel as device = option / 9 + 1 and channel = option % 9;
     * for example, 12 gives device 2, channel 3, and sensorType 3 / 3 + 1 = 2 in createGraph.
     */
    void initGraph(int plotID, int graphOption) {
        deviceSelected = graphOption / 9 + 1;
        int graphSelected= graphOption % 9;

        // Returns silently until the service has delivered the targets.
        if (bleTargets == null) return;
        if (bleTargets[deviceSelected] != null && bleTargets[deviceSelected].isConnected()) {
            if ((data.length > plotID) && (data[plotID] != null)) {
                // The previous datasource's loop is stopped so only the new thread drives this
                // plot.
                data[plotID].stopThread();
            }
            data[plotID] = new SampleDynamicXYDatasource();
            // The source must be set before createGraph, because the series constructor calls
            // clear(), which zeroes the first 100 entries of this device's circular array.
            data[plotID].setSource(bleTargets[deviceSelected].getSensorDevice().samplesCircular[graphSelected]);
            XYPlot newPlot = (XYPlot) findViewById(idPlots[plotID]);
            createGraph(newPlot, data[plotID], (graphSelected / 3) + 1, plotID);


            String[] strItems = getResources().getStringArray(R.array.graph_choices);
            XYPlot aplot = (XYPlot) findViewById(idPlots[plotID]);
            // The title is looked up by the full option, so the string array needs one entry for
            // every option.
            aplot.setTitle(strItems[graphOption].toString());

            graphThread[plotID] = new Thread(data[plotID]);
            graphThread[plotID].start();
            bleTargets[deviceSelected].setStoreInCircularBuffer(0, true);

            configureDevice(deviceSelected);
            // Sets a 50 ms redraw tick.
            data[plotID].runFast();
        } else {
            showMessage(getString(R.string.item_device) + deviceSelected + " is " + getString(R.string.status_notconnected));
        }
    }

    void graphUpdateFast(int plotID) {
        if (data[plotID] != null) {
            data[plotID].runFast();
        }
    }

    void graphUpdateSlow(int plotID) {
        if (data[plotID] != null) {
            data[plotID].runSlow();
        }
    }

    void setActive(ImageButton imageButton, boolean isActive) {
        imageButton.setActivated(isActive);
    }

    /**
     * Rebuilds the series, observer, domain and range of the given plot around apsd. data[plotID]
     * must already hold apsd, since the observer is attached through that slot.
     */
    public void createGraph(XYPlot dynamicPlot, SampleDynamicXYDatasource apsd, int sensorType, int plotID) {

        this.dynamicPlot = dynamicPlot;

        if (plotUpdaters[plotID] != null) {
            data[plotID].removeObserver(plotUpdaters[plotID]);
        }
        plotUpdaters[plotID] = new MyPlotUpdater(this.dynamicPlot);

        this.dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));

        if (sine1Series[plotID] != null) this.dynamicPlot.removeSeries(sine1Series[plotID]);
        // Creating the series clears the datasource, so the plot starts from a zeroed window.
        sine1Series[plotID] = new SampleDynamicSeries(apsd, 0, "X");
        LineAndPointFormatter formatter;
        if (sensorType ==1) {
            formatter  = new LineAndPointFormatter(Color.rgb(255, 255, 255), null, null, null);
        } else {
            formatter  = new LineAndPointFormatter(Color.rgb(255, 255, 255), null, null, null);
        }
        formatter.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        formatter.getLinePaint().setStrokeWidth(4);
        this.dynamicPlot.addSeries(sine1Series[plotID], formatter);

        // register with the data source to receive update events:
        data[plotID].addObserver(plotUpdaters[plotID]);

        // domain ticks every 10 samples:
        this.dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        this.dynamicPlot.setDomainStepValue(10);

        this.dynamicPlot.setRangeValueFormat(new DecimalFormat("###"));
        this.dynamicPlot.setUserRangeOrigin(0);

        if (sensorType==1) {
            // The range is symmetric around the accel-config limit; for example, config 16 gives
            // -8 to 8 with a step of 2.
            this.dynamicPlot.setRangeBoundaries(-1*getGraphLimit(), getGraphLimit(), BoundaryMode.FIXED);
            int aSens = selectedProfile.getSensor_acel_config();
            // Config values outside 0, 8, 16 and 24 leave the range step as it was.
            switch (aSens) {
                case 0:
                    this.dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1);
                    break;
                case 8:
                    this.dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1);
                    break;
                case 16:
                    this.dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2);
                    break;
                case 24:
                    this.dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 4);
                    break;
            }
        } else if (sensorType==2) {
            // Any sensorType other than 1 or 2 falls to the fixed -2 to 2 range below.
            this.dynamicPlot.setRangeBoundaries(-500, 500, BoundaryMode.FIXED);
            this.dynamicPlot.setRangeStepMode(XYStepMode.INCREMENT_BY_VAL);
            this.dynamicPlot.setRangeStepValue(100);
        } else {
            this.dynamicPlot.setRangeBoundaries(-2, 2, BoundaryMode.FIXED);
            this.dynamicPlot.setRangeStepMode(XYStepMode.INCREMENT_BY_VAL);
            this.dynamicPlot.setRangeStepValue(2);
        }

    }

    /**
     * Its update runs on the datasource thread at every tick and only asks the plot to redraw; the
     * plot pulls its values through SampleDynamicSeries.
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

    /**
     * The seconds since the epoch are packed big-endian; for example, 0x12345678 becomes the bytes
     * 0x12, 0x34, 0x56, 0x78. The int cast drops the milliseconds.
     */
    private void sendAllUnixTime() {
        if (bleTargets != null) {
            byte[] aMsg = new byte[4];
            aMsg[0] = 0;
            aMsg[1] = 0;
            aMsg[2] = 0;
            aMsg[3] = 0;

            long sysTime = System.currentTimeMillis();
            int unixtime = (int) (sysTime / 1000);
            byte[] timeMsg = new byte[4];
            timeMsg[0] = (byte) (unixtime >> 24);
            timeMsg[1] = (byte) (unixtime >> 16);
            timeMsg[2] = (byte) (unixtime >> 8);
            timeMsg[3] = (byte) unixtime;

            // Only indexes 0 to NUM_GRAPHS-1 get the time, and null slots are skipped.
            for (int i = 0; i < NUM_GRAPHS; i++) {
                if (bleTargets[i] != null) {
                    sendUnixTime(i, timeMsg);
                }
            }
        }
    }

    private void sendUnixTime(int deviceWaiting, byte[] aMsg) {
        if (bleTargets[deviceWaiting].isConnected()) {
            // Devices that are not connected are skipped without error.
            bleTargets[deviceWaiting].writeChar("ff3d", aMsg);
        }
    }

    /**
     * stopThread only clears a flag, so each thread ends after its current sleep.
     */
    private void stopDataThreads() {
        for (int i = 0; i < NUM_GRAPHS; i++) {
            if (data[i] != null) data[i].stopThread();
        }
    }

    /**
     * Builds the export from every target and shows the returned path in a message.
     */
    private void exportToXLS() {
        ExcelExport exportParams = new ExcelExport(bleTargets);
        String route = exportParams.generate("");
        showMessage("XLS:"+route);
    }


    /**
     * Flags each of devices 1 to 4 to reset its sample count and, if connected, writes four zero
     * bytes to the same "ff3d" characteristic that sendUnixTime uses.
     */
    private void resetDevicesNSample() {
        byte[] aMsg = new byte[4];
        aMsg[0] = 0;
        aMsg[1] = 0;
        aMsg[2] = 0;
        aMsg[3] = 0;
        int maxSampleDevices = 4;
        for (int i=1; i <= maxSampleDevices; i++) {
            if (bleTargets[i] != null) {
                bleTargets[i].getSensorDevice().sampleReset = true;
                if (bleTargets[i].isConnected()) {
                    bleTargets[i].writeChar("ff3d", aMsg);
                }
            }
        }
    }

    /**
     * Tracks whether devices 1 to 4 store into their sample lists, which makes enable and disable
     * idempotent.
     */
    private boolean buffering = false;

    private void enableStoreInSampleList() {
        if (!buffering) {
            int maxSampleDevices = 4;
            for (int i = 1; i <= maxSampleDevices; i++) {
                if (bleTargets[i] != null) {
                    bleTargets[i].setStoreInSampleList(true);
                }
            }
            buffering = true;
        }
    }

    /**
     * Exports only on a true-to-false change; a second call with buffering already off does
     * nothing, so no empty export follows.
     */
    private void disableStoreInSampleList() {
        if (buffering) {
            int maxSampleDevices = 4;
            for (int i = 1; i <= maxSampleDevices; i++) {
                if (bleTargets[i] != null) {
                    bleTargets[i].setStoreInSampleList(false);
                }
            }
            buffering = false;
            exportToXLS();
        }
    }

    /**
     * Returns 0 when the selected device or its sensor device is absent.
     */
    private int getNSample() {
        int nSample = 0;
        if ((bleTargets[deviceSelected] != null) && (bleTargets[deviceSelected].getSensorDevice() !=null)) {
            nSample = bleTargets[deviceSelected].getSensorDevice().getNcurrentsample();
        }
        return (nSample);
    }

    /*
     *	Time
     */
    public synchronized void startTimer(int timerms) {
        stoptimertask();
        timer01 = new Timer();
        initializeTimerTask();
        timer01.schedule(timerTask, timerms);
    }

    private Timer timer01;

    /**
     * Setting timer01 to null is what ends the chain, because the task reschedules only while it
     * is non-null.
     */
    public synchronized void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer01 != null) {
            timer01.cancel();
            timer01 = null;
        }
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                VideoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The TextView may only be touched on the UI thread.
                        tvSample.setText("xls:"+getNSample());
                    }
                });
                // The check and the reschedule happen under the same monitor as stoptimertask, so
                // a stop cannot slip between them and be undone.
                synchronized (VideoActivity.this) { if (timer01 != null) startTimer(timer_seconds); }
            }
        };
    }

    /*
     *	onBlue
     */
    @Override
    public void initWhenConnected() {
        bleTargets = mBoundService.getTargets();
        // The "xls:N" label reads bleTargets, so its timer starts once they are here.
        startTimer(timer_seconds);
        setDevicesCfg();
        // Opens option 1, which is device 1, channel 1, rather than the stored default_graph1.
        initGraph(0, 1);
        Log.d(TAG, "Service Bound");
    }

    /*
     *	Graph Options
     */
    public void showGraphChoiceDialog() {
        // The dialog is preset to the stored choice, with choices 2 and 3 hidden and the frequency
        // control shown.
        GraphChoiceDialog dialog = GraphChoiceDialog.newInstance();
        dialog.show(getFragmentManager(), "Graphs");
        dialog.setGraphs(default_graph1,0,0);
        dialog.hideChoice(2);
        dialog.hideChoice(3);
        dialog.showFrequency();
    }

    @Override
    public void onDialogOk(int graph1, int graph2, int graph3) {
        Log.d(TAG,"graph1:"+graph1+" graph2:"+graph2+" graph3:"+graph3);
        // Only graph1 is saved and plotted; graph2 and graph3 are only logged.
        default_graph1 = graph1;
        ((PikkulabApplication) getApplicationContext()).setCfgPar("GRAPHV", default_graph1);
        initGraph(0, graph1);
    }

    @Override
    public void onDialogCancel() {
    }


    /*
     *	Blue
     */
    private void setDevicesCfg() {

        int maxDevices = 4;
        for (int i = 1; i <= maxDevices; i++) {
            if (bleTargets[i] != null && bleTargets[i].isConnected()) {
                configureDevice(i);
            }
        }
    }

    private void configureDevice(int deviceWaiting) {
        // The period passed to the sensor is 1000 / mFreq, so the default 20 gives 50. A stored
        // frequency of 0 would throw ArithmeticException.
        int mFreq = PreferenceManager.getDefaultSharedPreferences(this).getInt("frequency_key", 20);
        bleTargets[deviceWaiting].getSensorDevice().snsCfg.setMpuMode((byte) 1);
        // The profile's accel and gyro values go in as bytes next to fixed config bytes.
        // createOrders is called on the filled config before cfgMPU sends it to the device.
        bleTargets[deviceWaiting].getSensorDevice().snsCfg.setSensorsCfg((byte) 0x07, (byte) 0x38, (byte) 0x40, selectedProfile.getSensor_acel_config().byteValue(), selectedProfile.getSensor_gyro_config().byteValue(), 1000 / mFreq, (byte) 1);
        bleTargets[deviceWaiting].getSensorDevice().snsCfg.createOrders();
        bleTargets[deviceWaiting].cfgMPU();

    }

    /**
     * Listens for the ready and disconnect actions registered in onCreate and logs each action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Sensors Receiver:", intent.getAction());
            //Data Available from BLE Connection
            if (intent.getAction().equals("PIKKU_BLE_READY")) {
                int device = intent.getIntExtra("device", -1);
            } else if (intent.getAction().equals("PIKKU_BLE_DISC")) {
                int device = intent.getIntExtra("device", -1);
            }
        }
    };

    /**
     * Maps accel config 0, 8, 16 and 24 to 2, 4, 8 and 16; any other value keeps 4.
     */
    private int getGraphLimit() {
        int graphLimit = 4;
        int aSens = selectedProfile.getSensor_acel_config();
        switch (aSens) {
            case 0:
                graphLimit = 2;
                break;
            case 8:
                graphLimit = 4;
                break;
            case 16:
                graphLimit = 8;
                break;
            case 24:
                graphLimit = 16;
                break;
        }
        return (graphLimit);
    }

    /**
     * Adapts one series of the datasource to the plot's XYSeries interface by delegating size and
     * coordinates to it.
     */
    class SampleDynamicSeries implements XYSeries {
        private SampleDynamicXYDatasource datasource;
        private int seriesIndex;
        private String title;

        public SampleDynamicSeries(SampleDynamicXYDatasource aDatasource, int aSeriesIndex, String aTitle) {
            datasource = aDatasource;
            seriesIndex = aSeriesIndex;
            title = aTitle;
            aDatasource.clear();
        }

        @Override
        public String getTitle() {
            return title;
        }

        public int size() {
            return datasource.getItemCount(seriesIndex);
        }

        public Number getX(int index) {
            return datasource.getX(seriesIndex, index);
        }

        public Number getY(int index) {
            return datasource.getY(seriesIndex, index);
        }
    }

    /**
     * Runs on its own thread, ticking observers at a variable period; it reads Y values straight
     * from the device's array at redraw time.
     */
    class SampleDynamicXYDatasource implements Runnable {

        private float[] samples;
        // Set here, not in run(), so a stop before run() is kept.
        private volatile boolean keepRunning = true;
        private int SAMPLE_SIZE = 100;

        /**
         * Slow and fast tick periods in milliseconds: 10 s and 50 ms.
         */
        private int freq1 = 10 * 1000;
        private int freq2 = 50;
        private int freq_refresh = freq2;
        private int n_refresh = 0;

        public void setSource(float[] aSamples) {
            samples = aSamples;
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

        /**
         * An interrupt prints the trace and ends the loop for good.
         */
        public void run() {
            try {
                while (keepRunning) {
                    n_refresh++;
                    Thread.sleep(freq_refresh);

                    // The tick is sent from this background thread.
                    notifier.notifyObservers();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Always 100, whatever the series; the source array must hold at least that many entries.
         */
        public int getItemCount(int series) {
            return SAMPLE_SIZE;
        }

        public Number getX(int series, int index) {
            if (index >= SAMPLE_SIZE) {
                throw new IllegalArgumentException();
            }
            return index;
        }

        /**
         * The X value is the index itself, and the series argument is ignored.
         */
        public Number getY(int series, int index) {
            if (index >= SAMPLE_SIZE) {
                throw new IllegalArgumentException();
            }
            return (samples[index]);
        }

        private MyObservable notifier;

        public void addObserver(Observer observer) {
            notifier.addObserver(observer);
        }

        public void removeObserver(Observer observer) {
            notifier.deleteObserver(observer);
        }

        public SampleDynamicXYDatasource() {
            notifier = new MyObservable();
        }

        /**
         * Throws if called before setSource, since samples is still null.
         */
        public void clear() {
            for (int i = 0; i < SAMPLE_SIZE; i++) samples[i] = 0;
        }


        /**
         * Observable.notifyObservers does nothing unless the changed flag is set, and it clears
         * the flag each time, so setChanged runs before every notify.
         */
        class MyObservable extends Observable {
            @Override
            public void notifyObservers() {
                setChanged();
                super.notifyObservers();
            }
        }
    }

    private void setDefaultGraphs() {
        // Throws NumberFormatException if the stored "GRAPHV" value is not an integer.
        default_graph1 = Integer.parseInt(((PikkulabApplication) getApplicationContext()).getCfgPar("GRAPHV").getValue());
    }

    private void startVideo() {
        // Replaces whatever is in the VideoFragment container with a new camera fragment.
        camera2VideoFragment = Camera2ViewFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.VideoFragment, camera2VideoFragment).commit();
    }


    //Video Recording
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On consent, the capture result Intent and code go to RecorderService as extras with the
        // start action. Buffering is normally already on from the click, so
        // enableStoreInSampleList does nothing here.
        if (resultCode == RESULT_OK) {
            enableStoreInSampleList();
            Intent intent = new Intent(this, RecorderService.class);
            intent.setAction("com.zalradex.pikkulab.action.startrecording");
            intent.putExtra("recorder_intent_data", data);
            intent.putExtra("recorder_intent_result", resultCode);
            startService(intent);
        } else {
            // On refusal, turning buffering off also runs the XLS export for the buffer the click
            // opened, and the start icon comes back.
            disableStoreInSampleList();
            fabVideo.setImageResource(R.drawable.btn_start);
        }
    }

    /**
     * Compares the class name of each entry in the running-services list with the given class.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stop is sent as a start-service Intent with the stop action, and the service handles it
     * by action.
     */
    private void stopRecording() {
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction("com.zalradex.pikkulab.action.stoprecording");
        startService(intent);
    }

    /*
     * Starts sample buffering and asks the recorder service to start recording.
     */
    private void startCapturing() {
        enableStoreInSampleList();
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction("com.zalradex.pikkulab.action.startrecording");
        intent.putExtra("recorder_intent_data", data);
        intent.putExtra("recorder_intent_result", RESULT_OK);
        startService(intent);
    }
}
