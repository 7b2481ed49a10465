package com.zalradex.pikkulab.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.zalradex.pikkulab.R;

import java.io.IOException;

/**
 * Graba la pantalla (vista de camara, grafica y contador "xls:N") en un video de
 * Documents/Pikkulab mientras el servicio esta en marcha.
 * Records the screen (camera preview, plot and the "xls:N" label) into a video in
 * Documents/Pikkulab while the service runs. The screens choose start or stop by whether this
 * service is running, so stopping always ends with stopSelf().
 */
public class RecorderService extends Service {

    private static final String TAG = "RecorderService";

    private static final String ACTION_START = "com.zalradex.pikkulab.action.startrecording";
    private static final String ACTION_STOP = "com.zalradex.pikkulab.action.stoprecording";
    private static final String EXTRA_DATA = "recorder_intent_data";
    private static final String EXTRA_RESULT = "recorder_intent_result";

    private static final String RECORDER_NOTIFICATION_CHANNEL_ID = "recorder_notification_channel_id1";
    private static final String RECORDER_NOTIFICATION_CHANNEL_NAME = "Persistent notification shown while recording the screen";
    private static final int RECORDER_NOTIFICATION_ID = 5006;

    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private String videoPath;

    /**
     * La proyeccion puede pararla el sistema (o el usuario desde la notificacion): se para todo.
     * The system (or the user) may end the projection: everything is stopped then.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            Log.d(TAG, "Projection stopped");
            mMediaProjection = null;
            stopRecording();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand:" + action);
        if (ACTION_START.equals(action)) {
            // Servicio en primer plano antes de pedir la proyeccion
            // Foreground first: the projection may only be taken by a foreground service.
            startForeground(RECORDER_NOTIFICATION_ID, createRecordingNotification());
            int resultCode = intent.getIntExtra(EXTRA_RESULT, Activity.RESULT_CANCELED);
            Intent data = intent.getParcelableExtra(EXTRA_DATA);
            if (!startRecording(resultCode, data)) {
                stopRecording();
            }
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        releaseRecording();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns false when the consent data gives no projection or the encoder can't be set up.
     */
    private boolean startRecording(int resultCode, Intent data) {
        if (mMediaRecorder != null) {
            // Ya grabando / already recording
            return true;
        }
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mMediaProjection == null) {
            Log.e(TAG, "No screen capture consent");
            return false;
        }
        mMediaProjection.registerCallback(projectionCallback, null);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // The H.264 encoder wants even sizes.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;

        String hora = "" + DateFormat.format("HHmmss", new java.util.Date());
        videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                + "/Pikkulab/pikkulab_" + hora + ".mp4";

        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(videoPath);
            mMediaRecorder.setVideoSize(width, height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "MediaRecorder: " + e.getMessage());
            return false;
        }

        mVirtualDisplay = mMediaProjection.createVirtualDisplay("PikkulabRecorder", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
        Log.d(TAG, "Recording " + width + "x" + height + " into " + videoPath);
        return true;
    }

    /**
     * Para la grabacion y el servicio. Stops the recording and the service.
     */
    private void stopRecording() {
        releaseRecording();
        stopForeground(true);
        stopSelf();
    }

    private void releaseRecording() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                Log.d(TAG, "Video:" + videoPath);
            } catch (RuntimeException e) {
                // Stopped before any frame arrived: the file holds no video.
                Log.e(TAG, "MediaRecorder stop: " + e.getMessage());
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            MediaProjection projection = mMediaProjection;
            mMediaProjection = null;
            projection.unregisterCallback(projectionCallback);
            projection.stop();
        }
    }

    private Notification createRecordingNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(RECORDER_NOTIFICATION_CHANNEL_ID,
                    RECORDER_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, RECORDER_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getResources().getString(R.string.pikkulab_service_notification_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setUsesChronometer(true)
                .setOngoing(true)
                .build();
    }
}
