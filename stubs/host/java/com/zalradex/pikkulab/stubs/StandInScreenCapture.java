/*
 * Stand-in for the system's screen capture (MediaProjection), which Robolectric lacks: it plays
 * the consent dialog that MediaProjectionManager.createScreenCaptureIntent() opens, and answers
 * with the result data the real system gives, an Intent whose EXTRA_MEDIA_PROJECTION binder is a
 * projection token (IMediaProjection). MediaProjectionManager.getMediaProjection, MediaProjection
 * and DisplayManager's virtual displays then run their own framework code against this token.
 * The token lives until it is stopped by the app or revoked by the "system" (revoke()), and then
 * tells the projection's callback, as the real one does.
 */
package com.zalradex.pikkulab.stubs;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class StandInScreenCapture {

    /** Key of the token in the consent result, as MediaProjectionManager reads it. */
    static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private static final List<Token> tokens = new ArrayList<>();

    private StandInScreenCapture() {
    }

    /** True when the intent is the consent request of createScreenCaptureIntent(). */
    public static boolean isConsentRequest(Context context, Intent intent) {
        ComponentName consent = ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent();
        return consent != null && consent.equals(intent.getComponent());
    }

    /** The consent dialog: answers the activity that asked, granted or refused. */
    public static void answer(Activity activity, Intent request, boolean granted) {
        if (granted) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, grant());
        } else {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        }
    }

    /** Result data of a granted consent: a new projection token. */
    public static Intent grant() {
        Token token = new Token();
        synchronized (tokens) {
            tokens.add(token);
        }
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** The system ends every running projection (the user stops the cast from the status bar). */
    public static void revokeAll() {
        List<Token> all;
        synchronized (tokens) {
            all = new ArrayList<>(tokens);
        }
        for (Token t : all) {
            t.stop();
        }
    }

    /** Number of projections started and not yet stopped. */
    public static int running() {
        int n = 0;
        synchronized (tokens) {
            for (Token t : tokens) {
                if (t.started && !t.stopped) n++;
            }
        }
        return n;
    }

    /** One projection grant; usable for one start only, as on Android 14. */
    static final class Token extends IMediaProjection.Stub {
        private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
        boolean started;
        boolean stopped;
        private ActivityOptions.LaunchCookie launchCookie;
        private int taskId = -1;

        @Override
        public synchronized void start(IMediaProjectionCallback callback) {
            if (started) {
                throw new SecurityException("Don't re-use the resultData to retrieve the same projection instance");
            }
            started = true;
            callbacks.add(callback);
        }

        @Override
        public void stop() {
            List<IMediaProjectionCallback> toTell;
            synchronized (this) {
                if (stopped || !started) {
                    stopped = true;
                    return;
                }
                stopped = true;
                toTell = new ArrayList<>(callbacks);
            }
            for (IMediaProjectionCallback cb : toTell) {
                try {
                    cb.onStop();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public synchronized void registerCallback(IMediaProjectionCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public synchronized void unregisterCallback(IMediaProjectionCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return launchCookie;
        }

        @Override
        public int getTaskId() {
            return taskId;
        }

        @Override
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
            launchCookie = cookie;
        }

        @Override
        public void setTaskId(int id) {
            taskId = id;
        }

        @Override
        public synchronized boolean isValid() {
            return started && !stopped;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }
}
