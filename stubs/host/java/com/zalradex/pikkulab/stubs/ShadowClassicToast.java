package com.zalradex.pikkulab.stubs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the system's text toast of apps targeting SDK below 30: Toast.makeText gives a
 * toast whose getView() is the platform's transient_notification view with the text in
 * android.R.id.message, as Android does for this app (targetSdk 28). Robolectric's own toast
 * shadow leaves getView() null. Register it with robolectric.properties
 * (shadows=com.zalradex.pikkulab.stubs.ShadowClassicToast) or @Config(shadows=...).
 */
@Implements(Toast.class)
public class ShadowClassicToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
