/*
 * Stand-in for the system's service host, for one started service class: Robolectric
 * records startService() but neither creates the service nor lists it in
 * ActivityManager.getRunningServices(). deliver() does what the system would: it hands every start
 * Intent sent since the last call to the service (creating it at the first, onStartCommand for
 * each), destroys it once it stopSelf()s, and keeps getRunningServices() listing it while it runs.
 */
package com.zalradex.pikkulab.stubs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class StandInServiceHost<T extends Service> {

    private final Application app;
    private final Class<T> serviceClass;
    private final Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    private ServiceController<T> running;
    private int startId;

    public StandInServiceHost(Application app, Class<T> serviceClass) {
        this.app = app;
        this.serviceClass = serviceClass;
    }

    /** Delivers the new start intents; returns the running service, or null when none runs. */
    public T deliver() {
        reap();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (delivered.contains(intent) || intent.getComponent() == null
                    || !serviceClass.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            delivered.add(intent);
            if (running == null) {
                running = Robolectric.buildService(serviceClass, intent).create();
                list(true);
            }
            running.withIntent(intent).startCommand(0, ++startId);
            reap();
        }
        return running == null ? null : running.get();
    }

    /** A service that stopped itself (here or from a callback) is destroyed and unlisted. */
    private void reap() {
        if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
            running.destroy();
            running = null;
            list(false);
        }
    }

    private void list(boolean on) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
        ComponentName name = new ComponentName(app, serviceClass);
        for (int i = services.size() - 1; i >= 0; i--) {
            if (name.equals(services.get(i).service)) services.remove(i);
        }
        if (on) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            info.started = true;
            info.foreground = true;
            services.add(info);
        }
        shadowOf(am).setServices(services);
    }
}
