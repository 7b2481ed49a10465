/*
 * Stand-in for the hardware-rendered window that gives a TextureView its SurfaceTexture:
 * Robolectric never makes one (ShadowTextureView: "TextureView is not supported"), so a camera
 * preview on a TextureView would wait for onSurfaceTextureAvailable forever. attach() does the
 * window's part for every TextureView under a view that has no surface yet: it gives it a
 * SurfaceTexture of the view's size and tells its listener, as the first draw would.
 */
package com.zalradex.pikkulab.stubs;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

public final class StandInPreviewSurface {

    private StandInPreviewSurface() {
    }

    /** Returns how many TextureViews got a surface. */
    public static int attach(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (texture.isAvailable()) return 0;
            int width = Math.max(texture.getWidth(), 1);
            int height = Math.max(texture.getHeight(), 1);
            SurfaceTexture surface = new SurfaceTexture(0);
            surface.setDefaultBufferSize(width, height);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, width, height);
            }
            return 1;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += attach(group.getChildAt(i));
            }
        }
        return n;
    }
}
