package com.zalradex.pikkulab.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.tensorflow.lite.examples.posenet.lib.BodyPart;
import org.tensorflow.lite.examples.posenet.lib.Posenet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device camera: camera "0", a back camera (sensor orientation 90, like a phone's),
 * served through Robolectric's CameraManager/CameraDevice shadows. It films a drawn stick figure,
 * side view, facing right: grey limbs, and each body part a dot of its own colour
 * (Posenet.PART_COLORS; the far arm and far ear hidden behind the body), moving through a script:
 *   "standup": sit-to-stand, 4 s a repetition (seated 1 s, rising 1 s, standing 1 s, sitting 1 s);
 *   "walk": walking left to right across the picture, 4 s a lap (off the picture at its end).
 * While a capture session repeats a request, every FRAME_MS of the main looper's clock it renders
 * the next frame and delivers it as a YUV_420_888 image (I420 planes, 640x480) to each ImageReader
 * among the request's targets, and waits for that reader's listener thread to handle it; other
 * targets (preview surfaces) only count the frames. A test advances it with
 * ShadowLooper.idleMainLooper(ms). It needs its shadows registered (robolectric.properties
 * "shadows=" or @Config(shadows=...)): SHADOWS lists them.
 */
public class StandInCamera {

    public static final String CAMERA_ID = "0";
    public static final long FRAME_MS = 100;
    /** Frames of one repetition / lap. */
    public static final int CYCLE_FRAMES = 40;
    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    /** The shadows the stand-in works through. */
    public static final Class<?>[] SHADOWS = {
            SessionShadow.class, ImageReaderShadow.class, SurfaceImageShadow.class};

    private static String script = "standup";
    private static int frameNumber;
    private static int framesDelivered;
    private static boolean running;
    private static Handler mainHandler;
    /** The application (so the test) it was installed for: it films for that one only. */
    private static Context installedFor;
    private static final Map<Object, Collection<Surface>> sessions = new LinkedHashMap<>();
    private static int[] previewScene;
    private static final Map<ImageReader, byte[][]> latestFrames = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Puts camera "0" in the CameraManager (once) and sets what it films: "standup" or "walk".
     * The script starts again from its first frame; it films for this application (test) only.
     */
    public static synchronized void install(Context context, String filmScript) {
        if (!filmScript.equals("standup") && !filmScript.equals("walk"))
            throw new IllegalArgumentException("camera script: standup or walk, not " + filmScript);
        script = filmScript;
        frameNumber = 0;
        framesDelivered = 0;
        sessions.clear();
        latestFrames.clear();
        running = false;
        mainHandler = new Handler(Looper.getMainLooper());
        installedFor = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (Arrays.asList(manager.getCameraIdList()).contains(CAMERA_ID)) return;
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(manager).addCamera(CAMERA_ID, characteristics);
    }

    /** Frames delivered so far. */
    public static synchronized int framesDelivered() {
        return framesDelivered;
    }

    /** Whether a capture session is repeating a request. */
    public static synchronized boolean isStreaming() {
        pruneClosed();
        return !sessions.isEmpty();
    }

    /**
     * Waits (real time, up to timeoutMs) until the app's camera thread has set up a repeating
     * request: opening the camera and configuring the session run on the app's own threads.
     */
    public static boolean awaitStreaming(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isStreaming()) {
            if (System.currentTimeMillis() > end) return false;
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return true;
    }

    private static synchronized void startStreaming(Object session, Collection<Surface> targets) {
        if (installedFor != RuntimeEnvironment.getApplication()) return;
        sessions.put(session, new ArrayList<>(targets));
        if (!running && mainHandler != null) {
            running = true;
            mainHandler.postDelayed(StandInCamera::tick, FRAME_MS);
        }
    }

    private static synchronized void stopStreaming(Object session) {
        sessions.remove(session);
    }

    /** Drops the sessions whose camera device was closed. */
    private static void pruneClosed() {
        sessions.keySet().removeIf(session -> {
            Object device = ReflectionHelpers.getField(session, "mDeviceImpl");
            return device == null || (Boolean) ReflectionHelpers.getField(Shadow.extract(device), "closed");
        });
    }

    /** The frame a preview surface (not an ImageReader) got last, upright, or null: what the screen shows. */
    public static synchronized Bitmap previewFrame() {
        return previewScene == null ? null : Bitmap.createBitmap(previewScene, SCENE_W, SCENE_H, Bitmap.Config.ARGB_8888);
    }

    private static void tick() {
        Set<Surface> targets = new LinkedHashSet<>();
        byte[][] frame;
        synchronized (StandInCamera.class) {
            pruneClosed();
            if (sessions.isEmpty() || installedFor != RuntimeEnvironment.getApplication()) {
                sessions.clear();
                running = false;
                return;
            }
            for (Collection<Surface> t : sessions.values()) targets.addAll(t);
            int[] scene = renderScene(script, frameNumber++);
            frame = toYuv(scene);
            framesDelivered++;
            previewScene = null;
            for (Surface surface : targets) {
                // Lo que ve la vista previa / what a preview surface shows
                if (!surface.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) previewScene = scene;
            }
        }
        for (Surface surface : targets) {
            if (surface.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                deliver(surface, frame);
            }
        }
        mainHandler.postDelayed(StandInCamera::tick, FRAME_MS);
    }

    /** Posts the frame to the reader behind this surface and waits for its listener to take it. */
    private static void deliver(Surface surface, byte[][] frame) {
        Object readerShadow = ReflectionHelpers.getField(surface, "this$0");
        ImageReader reader = ReflectionHelpers.getField(readerShadow, "imageReader");
        AtomicBoolean valid = ReflectionHelpers.getField(readerShadow, "readerValid");
        if (!valid.get()) return;
        latestFrames.put(reader, frame);
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        Handler listenerHandler = ReflectionHelpers.getField(reader, "mListenerHandler");
        if (listenerHandler != null && listenerHandler.getLooper() != Looper.getMainLooper()) {
            CountDownLatch handled = new CountDownLatch(1);
            if (listenerHandler.post(handled::countDown)) {
                try {
                    handled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // ---------------------------------------------------------------- the scene

    /** Scene, upright as the camera's user sees it: 480 wide, 640 high, ARGB. */
    static final int SCENE_W = HEIGHT;
    static final int SCENE_H = WIDTH;
    private static final int BACKGROUND = 0xFF303030;
    private static final int LIMB = 0xFF5A5A5A;
    private static final int CHAIR = 0xFF64462A;
    private static final int DOT_RADIUS = 9;
    private static final int FAR_SIDE = -30;

    /** The figure's key points in scene pixels (null: hidden) for frame n of the script. */
    static float[][] pose(String script, int n) {
        int p = n % CYCLE_FRAMES;
        float[][] k = new float[BodyPart.values().length][];
        float hx, hy, sx, sy, kx, ky, ax, ay, ex, ey, wx, wy;
        float lkx, lky, lax, lay;
        if (script.equals("standup")) {
            // t: 0 seated .. 1 standing; the thigh turns from horizontal to vertical
            float t = p < 10 ? 0f : p < 20 ? (p - 9) / 10f : p < 30 ? 1f : 1f - (p - 29) / 10f;
            double thigh = Math.toRadians(90 * (1 - t));
            double trunk = Math.toRadians(30 * Math.sin(Math.PI * t));
            ax = 250; ay = 540;
            kx = 250; ky = 440;
            hx = kx - (float) (100 * Math.sin(thigh));
            hy = ky - (float) (100 * Math.cos(thigh));
            sx = hx + (float) (130 * Math.sin(trunk));
            sy = hy - (float) (130 * Math.cos(trunk));
            ex = sx + 8; ey = sy + 65;
            wx = ex + 20; wy = ey + 60;
            lkx = kx + FAR_SIDE; lky = ky;
            lax = ax + FAR_SIDE; lay = ay;
        } else {
            // a stride every 10 frames, 20 px a frame
            double phase = 2 * Math.PI * p / 10;
            double swing = Math.toRadians(25 * Math.sin(phase));
            hx = -100 + 20 * p; hy = 340;
            sx = hx + 10; sy = 210;
            kx = hx + (float) (100 * Math.sin(swing));
            ky = hy + (float) (100 * Math.cos(swing));
            ax = kx + (float) (100 * Math.sin(swing * 0.4));
            ay = ky + (float) (100 * Math.cos(swing * 0.4));
            lkx = hx + FAR_SIDE - (float) (100 * Math.sin(swing));
            lky = hy + (float) (100 * Math.cos(swing));
            lax = lkx - (float) (100 * Math.sin(swing * 0.4));
            lay = lky + (float) (100 * Math.cos(swing * 0.4));
            double arm = -0.8 * swing;
            ex = sx + (float) (65 * Math.sin(arm)); ey = sy + (float) (65 * Math.cos(arm));
            wx = ex + (float) (60 * Math.sin(arm + 0.2)); wy = ey + (float) (60 * Math.cos(arm + 0.2));
        }
        k[BodyPart.NOSE.ordinal()] = new float[]{sx + 38, sy - 52};
        k[BodyPart.RIGHT_EYE.ordinal()] = new float[]{sx + 22, sy - 78};
        k[BodyPart.LEFT_EYE.ordinal()] = new float[]{sx + 48, sy - 84};
        k[BodyPart.RIGHT_EAR.ordinal()] = new float[]{sx - 6, sy - 62};
        k[BodyPart.RIGHT_SHOULDER.ordinal()] = new float[]{sx, sy};
        k[BodyPart.LEFT_SHOULDER.ordinal()] = new float[]{sx + FAR_SIDE, sy - 6};
        k[BodyPart.RIGHT_ELBOW.ordinal()] = new float[]{ex, ey};
        k[BodyPart.RIGHT_WRIST.ordinal()] = new float[]{wx, wy};
        k[BodyPart.RIGHT_HIP.ordinal()] = new float[]{hx, hy};
        k[BodyPart.LEFT_HIP.ordinal()] = new float[]{hx + FAR_SIDE, hy};
        k[BodyPart.RIGHT_KNEE.ordinal()] = new float[]{kx, ky};
        k[BodyPart.LEFT_KNEE.ordinal()] = new float[]{lkx, lky};
        k[BodyPart.RIGHT_ANKLE.ordinal()] = new float[]{ax, ay};
        k[BodyPart.LEFT_ANKLE.ordinal()] = new float[]{lax, lay};
        return k;
    }

    private static final BodyPart[][] LIMBS = {
            {BodyPart.LEFT_SHOULDER, BodyPart.LEFT_HIP}, {BodyPart.LEFT_HIP, BodyPart.LEFT_KNEE},
            {BodyPart.LEFT_KNEE, BodyPart.LEFT_ANKLE},
            {BodyPart.RIGHT_SHOULDER, BodyPart.RIGHT_HIP}, {BodyPart.RIGHT_HIP, BodyPart.RIGHT_KNEE},
            {BodyPart.RIGHT_KNEE, BodyPart.RIGHT_ANKLE}, {BodyPart.RIGHT_SHOULDER, BodyPart.RIGHT_ELBOW},
            {BodyPart.RIGHT_ELBOW, BodyPart.RIGHT_WRIST}, {BodyPart.RIGHT_SHOULDER, BodyPart.NOSE}};

    static int[] renderScene(String script, int n) {
        int[] scene = new int[SCENE_W * SCENE_H];
        Arrays.fill(scene, BACKGROUND);
        if (script.equals("standup")) {
            fillRect(scene, 110, 450, 230, 460, CHAIR);
            fillRect(scene, 114, 460, 122, 550, CHAIR);
            fillRect(scene, 218, 460, 226, 550, CHAIR);
        }
        float[][] k = pose(script, n);
        for (BodyPart[] limb : LIMBS) {
            float[] a = k[limb[0].ordinal()];
            float[] b = k[limb[1].ordinal()];
            line(scene, a[0], a[1], b[0], b[1], LIMB);
        }
        // far side first, so that the near side covers it
        for (int pass = 0; pass < 2; pass++) {
            for (BodyPart part : BodyPart.values()) {
                float[] point = k[part.ordinal()];
                boolean far = part.name().startsWith("LEFT_");
                if (point != null && far == (pass == 0))
                    disc(scene, point[0], point[1], DOT_RADIUS, Posenet.PART_COLORS[part.ordinal()]);
            }
        }
        return scene;
    }

    private static void fillRect(int[] scene, int x0, int y0, int x1, int y1, int color) {
        for (int y = Math.max(0, y0); y < Math.min(SCENE_H, y1); y++)
            for (int x = Math.max(0, x0); x < Math.min(SCENE_W, x1); x++)
                scene[y * SCENE_W + x] = color;
    }

    private static void disc(int[] scene, float cx, float cy, int r, int color) {
        for (int y = (int) cy - r; y <= (int) cy + r; y++)
            for (int x = (int) cx - r; x <= (int) cx + r; x++)
                if (x >= 0 && y >= 0 && x < SCENE_W && y < SCENE_H
                        && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r)
                    scene[y * SCENE_W + x] = color;
    }

    private static void line(int[] scene, float x0, float y0, float x1, float y1, int color) {
        int steps = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) + 1;
        for (int i = 0; i <= steps; i++) {
            disc(scene, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 3, color);
        }
    }

    /**
     * The scene as the sensor sees it (turned 90 degrees back, since the sensor is mounted at 90),
     * in YUV 4:2:0 (BT.601, video range): planes Y (640x480), U and V (320x240).
     */
    static byte[][] toYuv(int[] scene) {
        byte[] y = new byte[WIDTH * HEIGHT];
        byte[] u = new byte[WIDTH * HEIGHT / 4];
        byte[] v = new byte[WIDTH * HEIGHT / 4];
        int[] r = new int[WIDTH * HEIGHT], g = new int[WIDTH * HEIGHT], b = new int[WIDTH * HEIGHT];
        for (int sy = 0; sy < HEIGHT; sy++) {
            for (int sx = 0; sx < WIDTH; sx++) {
                // turned clockwise by 90 degrees, sensor pixel (sx, sy) shows scene (479 - sy, sx)
                int c = scene[sx * SCENE_W + (SCENE_W - 1 - sy)];
                int i = sy * WIDTH + sx;
                r[i] = (c >> 16) & 0xFF;
                g[i] = (c >> 8) & 0xFF;
                b[i] = c & 0xFF;
                y[i] = (byte) (((66 * r[i] + 129 * g[i] + 25 * b[i] + 128) >> 8) + 16);
            }
        }
        for (int cy = 0; cy < HEIGHT / 2; cy++) {
            for (int cx = 0; cx < WIDTH / 2; cx++) {
                int rs = 0, gs = 0, bs = 0;
                for (int d = 0; d < 4; d++) {
                    int i = (2 * cy + d / 2) * WIDTH + 2 * cx + d % 2;
                    rs += r[i];
                    gs += g[i];
                    bs += b[i];
                }
                rs /= 4;
                gs /= 4;
                bs /= 4;
                u[cy * (WIDTH / 2) + cx] = (byte) (((-38 * rs - 74 * gs + 112 * bs + 128) >> 8) + 128);
                v[cy * (WIDTH / 2) + cx] = (byte) (((112 * rs - 94 * gs - 18 * bs + 128) >> 8) + 128);
            }
        }
        return new byte[][]{y, u, v};
    }

    // ---------------------------------------------------------------- shadows

    /** The capture session: a repeating request starts the stand-in's frames, close stops them. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class SessionShadow extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;

        @Implementation(minSdk = Build.VERSION_CODES.P)
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) throws CameraAccessException {
            startStreaming(session, request.getTargets());
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation(minSdk = Build.VERSION_CODES.P)
        @Override
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor,
                                                CameraCaptureSession.CaptureCallback callback) throws CameraAccessException {
            startStreaming(session, request.getTargets());
            return super.setSingleRepeatingRequest(request, executor, callback);
        }

        @Implementation(minSdk = Build.VERSION_CODES.P)
        @Override
        protected void close() {
            stopStreaming(session);
            super.close();
        }
    }

    /** Robolectric's Java ImageReader, whatever the graphics mode. */
    @Implements(value = ImageReader.class)
    public static class ImageReaderShadow extends ShadowImageReader {
    }

    /** An acquired image's planes: the last frame delivered to its reader. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class SurfaceImageShadow extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected @ClassName("android.media.ImageReader$SurfaceImage$SurfacePlane[]") Object nativeCreatePlanes(
                int numPlanes, int format, long usage) throws ClassNotFoundException {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            byte[][] frame = latestFrames.get(reader);
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Class<?> imageClass = Class.forName("android.media.ImageReader$SurfaceImage");
            Object planes = java.lang.reflect.Array.newInstance(planeClass, 3);
            for (int i = 0; i < 3; i++) {
                int rowStride = i == 0 ? WIDTH : WIDTH / 2;
                Object plane = ReflectionHelpers.callConstructor(planeClass,
                        ClassParameter.from(imageClass, image),
                        ClassParameter.from(int.class, rowStride),
                        ClassParameter.from(int.class, 1),
                        ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(frame[i])));
                java.lang.reflect.Array.set(planes, i, plane);
            }
            return planes;
        }
    }
}
