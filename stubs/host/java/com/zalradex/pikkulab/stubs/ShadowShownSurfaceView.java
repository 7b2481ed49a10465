/*
 * Stand-in for the compositor that shows what an app draws on a SurfaceView: Robolectric's
 * SurfaceView holder hands out no canvas, so the pose screens' drawing (camera frame and skeleton)
 * would go nowhere. This holder gives a canvas on a bitmap of the view's size and keeps the last
 * frame posted, which the start draws into its picture of the screen. Registered in
 * robolectric.properties.
 */
package com.zalradex.pikkulab.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowShownSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView realView;
    private final ShownHolder holder = new ShownHolder();
    private Bitmap shown;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame posted, or null. */
    public synchronized Bitmap getShown() {
        return shown;
    }

    private synchronized void show(Bitmap frame) {
        shown = frame;
    }

    private class ShownHolder extends FakeSurfaceHolder {
        private Bitmap drawing;

        @Override
        public Canvas lockCanvas() {
            drawing = Bitmap.createBitmap(Math.max(realView.getWidth(), 1), Math.max(realView.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            show(drawing);
        }
    }
}
