/*
 * Draws the tilt of up to four sensor devices as two chains of linked segments, one for the XY
 * angles and one for the ZY angles, and shows each angle as text. The angle arrays arrive by
 * LAB_RESULT local broadcast, and the receiver stores them and redraws once the layout is ready.
 * Canvases are sized in onWindowFocusChanged, after the ImageViews have their measured size, and
 * only then is LAB_RESULT registered. As in RatioActivity, initWhenConnected attaches a shared
 * manager, here a LabSensorManagerGroup, to each device slot, turns post-processing on and
 * configures the connected devices. The offset button toggles the group's offset for all four
 * devices.
 */
package com.zalradex.pikkulab.ratio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.app.MainBase;
import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.sns.LabSensorManagerGroup;

import java.util.Timer;
import java.util.TimerTask;

public class RatioAngleCompActivity extends MainBase {

    String TAG = "RatiosAngles";

    private Timer                   timer;  // Interval for updating graphics
    private TimerTask               timerTask;
    /**
     * Period of the redraw timer in milliseconds, which gives five redraws per second.
     */
    private int timer_seconds = 200;
    private boolean                 post_processing = false;
    private Drawable                d;
    private Drawable                dZY;


    /**
     * Two drawings: index 0 is the XY chain and index 1 is the ZY chain. The per-drawing arrays
     * below use these indexes.
     */
    private static final int NUMBER_DISPLAYS = 2;
    BlueRemDevice[] bleTargets;

    private SessionProfile selectedProfile;

    private LabSensorManagerGroup labSensorManagerGroup = new LabSensorManagerGroup(this, 0, false);
    private ArcShape arcShape;
    private Canvas[] aCanvas = new Canvas[NUMBER_DISPLAYS];         // Canvas
    private Paint mPaint = new Paint();                             // Arrows tint
    private int mColorAccent, mColorBackground;                     // Colors refs
    private Bitmap[] aBitmaps =  new Bitmap[NUMBER_DISPLAYS];       // Image Bitmaps
    private ImageView[] aImages =   new ImageView[NUMBER_DISPLAYS]; // Image View
    private int[] widths =  new int[NUMBER_DISPLAYS];               // Image Widths
    private int[] heights =  new int[NUMBER_DISPLAYS];              // Image Heights

    private Rect                    mRect = new Rect();             // General usage rect
    private Rect                    mBounds = new Rect();           // Bounds Rect
    private Paint                   mPaintText = new Paint(Paint.UNDERLINE_TEXT_FLAG);  // Paint to print text
    private TextView[] tvAngles  = new TextView[4];
    private TextView[] tvAnglesZY  = new TextView[4];
    /**
     * Indexed 1 to 4 by device slot; index 0 stays 0.
     */
    private int[] mColorRectangle = new int[5];

    private int seconds = 0;
    /**
     * Angles in degrees for each device slot, read at indexes 1 to 4. The receiver replaces these
     * arrays whole, so each incoming array needs at least five entries.
     */
    private int[] angXY = {0,0,0,0,0,0};
    private int[] angZY = {0,0,0,0,0,0};
    /**
     * Stays false until the first onWindowFocusChanged has built the canvases. The receiver draws
     * only when this is true.
     */
    private boolean layoutReady = false;
    private ImageView ivOffset;
    private boolean offsetOn = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angle_comp_ratios);

        selectedProfile =   ((PikkulabApplication) getApplicationContext()).
                getDaoSession().
                getSessionProfileDao().
                load(((PikkulabApplication) getApplicationContext()).getCurrentProfile());

        // d draws each XY segment and dZY each ZY segment. The same drawable is given new bounds
        // and drawn four times per frame.
        d =  getResources().getDrawable(R.drawable.pikku_lat);
        dZY =  getResources().getDrawable(R.drawable.pikku_v);


        uiInit();


    }

    @Override
    public void onDestroy() {

        // The receiver goes first, so no broadcast draws during teardown. Then the redraw timer
        // and post-processing stop before the service is unbound.
        Log.i( "SensorsMain", "onDestroy" );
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

        // The same receiver gets these device actions now and LAB_RESULT later, through a second
        // registration. Unregistering it in onDestroy removes both registrations.
        IntentFilter filter = new IntentFilter("PIKKU_BLE_DISC");
        filter.addAction("PIKKU_BLE_READY");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);

        mColorBackground =          ResourcesCompat.getColor(getResources(), R.color.WHITE, null);
        mColorRectangle[1]  =        ResourcesCompat.getColor(getResources(), R.color.PIKKULAB_RECT1, null);
        mColorRectangle[2]  =        ResourcesCompat.getColor(getResources(), R.color.PIKKULAB_RECT2, null);
        mColorRectangle[3]  =        ResourcesCompat.getColor(getResources(), R.color.PIKKULAB_RECT3, null);
        mColorRectangle[4]  =        ResourcesCompat.getColor(getResources(), R.color.PIKKULAB_RECT4, null);

        mColorAccent =              ResourcesCompat.getColor(getResources(), R.color.colorAccent, null);

        mPaint.setColor(mColorAccent);

        mPaintText.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        mPaintText.setTextSize(70);

        int [] aIds = {
                R.id.ivL1,
                R.id.ivI1};

        for (int i = 0; i < NUMBER_DISPLAYS; i++)
            aImages[i] = (ImageView) findViewById(aIds[i]);

        int [] atvIds = {
                R.id.tvL1,
                R.id.tvL2,
                R.id.tvL3,
                R.id.tvL4
        };


        int [] atvIdsZY = {
                R.id.tvI1,
                R.id.tvI2,
                R.id.tvI3,
                R.id.tvI4
        };

        for (int i = 0; i < 4; i++){
            tvAngles[i] = (TextView) findViewById(atvIds[i]);
        }

        for (int i = 0; i < 4; i++){

            tvAnglesZY[i] = (TextView) findViewById(atvIdsZY[i]);
        }

        ivOffset = (ImageView) findViewById(R.id.ivOffset);
        // Toggles the offset for all four devices and mirrors the state in the button's activated
        // look. offsetOn records the current state, so it decides which way the next tap goes.
        ivOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(offsetOn){
                    applyOffset(false);
                    ivOffset.setActivated(false);
                    offsetOn = false;

                }else {
                    applyOffset(true);
                    ivOffset.setActivated(true);
                    offsetOn = true;
                }
            }
        });



    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        /*
          This manages the image widths changes
          we need a canvas as big as the ImageView
         */
        Log.d(TAG, "Window Focus Changed");

        // Runs on every focus change, not just the first. Each time, the bitmaps are rebuilt at
        // the current view size, replacing the old drawing, and then redrawn from the last angles.
        // A view with zero width or height would make createBitmap throw, so this must run after
        // layout.
        for (int i = 0; i < NUMBER_DISPLAYS; i++) {
            widths[i] = aImages[i].getWidth();
            heights[i] = aImages[i].getHeight();
            aBitmaps[i] = Bitmap.createBitmap(widths[i], heights[i], Bitmap.Config.ARGB_8888);
            aImages[i].setImageBitmap(aBitmaps[i]);
            aCanvas[i] = new Canvas(aBitmaps[i]);
            aCanvas[i].drawColor(mColorBackground);
            Log.d(TAG, "Image " + i + " w:" + widths[i] + " h:" + heights[i]);

        }

        // LAB_RESULT is registered only after the canvases exist, once (on the first call, while
        // layoutReady is still false), and layoutReady is set last, so the receiver never draws on
        // a missing canvas.
        if (!layoutReady) setLocalBroadcast();

        updateImages();
        updateImagesZY();
        updateAngles();

        layoutReady = true;
    }

    @Override
    public void initWhenConnected() {

        // Same flow as RatioActivity, with the group manager attached to each present slot.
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
                bleTargets[i].registerSensorManager(labSensorManagerGroup);
            }
        }
    }

    /**
     * Applies to slots 1 to 4 whether or not a device is present there. reset carries the new
     * toggle state.
     */
    private void applyOffset(boolean reset){
        for (int i=1;i<=4;i++){
            labSensorManagerGroup.setOffset(i,reset);
        }
    }



    /**
     * The flag keeps repeated calls from resending the switch; disablePostProcess clears it.
     */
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

    private void reEnableDevice(int number){

        if(bleTargets[number] != null){

            bleTargets[number].registerSensorManager(labSensorManagerGroup);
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
     * Sends the same configuration as RatioActivity. Filling the configuration, then createOrders,
     * then cfgMPU is the order that must be kept.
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

    /**
     * Draws four segments end to end, starting from the bottom centre. Each segment is rotated by
     * its device's angle, measured from the vertical rather than added to the previous angle. Each
     * segment is size = height/5 tall, and the next base moves size+20 along the rotated
     * direction. For a 500 px tall image, y starts at 480, size is 100 and the step is 120. An
     * angle of 30 then moves the next base 60 px right and 103 px up, since the int casts truncate
     * 120·sin30 = 60 and 120·cos30 ≈ 103.9.
     */
    private void updateImages(){

        int centerX = widths[0] / 2;
        int y = heights[0] - 20;
        int size =  heights[0] / 5;
        int x = centerX;

        int bottom = y - size;


        // Clears to transparent, so the white fill from onWindowFocusChanged does not survive
        // redraws.
        aCanvas[0].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for(int i=1;i<=4;i++){

            aCanvas[0].save();
            aCanvas[0].rotate(angXY[i],x+25,y); // +25 is the half of width
            d.setBounds(x,bottom,x+50,y);
            d.draw(aCanvas[0]);
            x = x + (int) ((size +20) * Math.sin(Math.toRadians(angXY[i])));
            y = y - (int) ((size + 20) * Math.cos(Math.toRadians(angXY[i])));
            bottom =   y - size;
            aCanvas[0].restore();

        }

        // The bitmap is changed in place, so the view must be invalidated for the change to show.
        aImages[0].invalidate();


    }

    /**
     * Builds the same chain as updateImages, for the ZY angles, with segments 100 px wide that
     * pivot at their centre, x+50.
     */
    private void updateImagesZY(){

        int centerX = widths[1] / 2;
        int y = heights[1] - 20;
        int size =  heights[1] / 5;
        int x = centerX;

        aCanvas[1].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int bottom = y - size;
        for(int i=1;i<=4;i++){


            aCanvas[1].save();
            aCanvas[1].rotate(angZY[i],x+50,y);
            dZY.setBounds(x,bottom,x+100,y);
            dZY.draw(aCanvas[1]);
            x = x + (int) ((size +20) * Math.sin(Math.toRadians(angZY[i])));
            y = y - (int) ((size + 20) * Math.cos(Math.toRadians(angZY[i])));
            bottom =   y - size;

            aCanvas[1].restore();

        }

        aImages[1].invalidate();


    }

    /**
     * Text views are indexed 0 to 3 while angles use 1 to 4, so text view i-1 shows device i as
     * "Di:" plus the whole-degree angle.
     */
    private void updateAngles(){
        for(int i = 1;i<=4;i++) {
            tvAngles[i-1].setText("D" + i + ":" + String.format("%d", angXY[i]) + "\u00ba");
            tvAnglesZY[i-1].setText("D" + i + ":" + String.format("%d", angZY[i]) + "\u00ba");
        }
    }

    /**
     * Called only from the first onWindowFocusChanged, so the canvases exist before any LAB_RESULT
     * can arrive.
     */
    private void setLocalBroadcast(){
        IntentFilter filter = new IntentFilter("LAB_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if(intent.getAction().contentEquals("LAB_RESULT")) {

                // Arrays that arrive before layout are stored but not drawn; the first focus
                // change draws them.
                angXY = intent.getIntArrayExtra("ANG_XY");
                angZY = intent.getIntArrayExtra("ANG_ZY");

                if(layoutReady) {
                    updateImages();
                    updateImagesZY();
                    updateAngles();
                }

            } else if (intent.getAction().contentEquals("PIKKU_BLE_DISC")){

                intent.getIntExtra("device", -1);
            } else if (intent.getAction().contentEquals("PIKKU_BLE_READ_POW")){

                intent.getIntExtra("device", -1);
                intent.getIntExtra("data", 0);
            }



        }
    };

    /**
     * Schedules a one-shot task after time milliseconds on a new Timer. The task reschedules
     * itself, which gives a redraw every timer_seconds until stoptimertask is called.
     */
    public void startTimer(int time) {

        //Cancel task if it is running
        stoptimertask();

        //Create Task
        timer = new Timer();

        //Initialize image update task
        initializeTimerTask();

        // Set update task
        timer.schedule(timerTask,time);
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The task runs on the timer thread, so the drawing is posted to the UI thread, where the
     * views and their canvases are updated. The task then calls startTimer, which cancels the
     * current Timer from inside its own task and makes this its last run. seconds counts the runs
     * for the log.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                Log.d("Timer","s:" + seconds);
                seconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateImages();
                        updateImagesZY();
                    }
                });
                startTimer(timer_seconds);
            }
        };
    }


}
