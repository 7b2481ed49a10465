package org.tensorflow.lite.examples.posenet.lib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PoseNet model (a TensorFlow Lite network that can't run here): it finds the
 * key points of the drawn figure that the stand-in camera films, where each body part is a dot of
 * its own colour (PART_COLORS, in BodyPart order). A key point is the centre of the pixels of its
 * colour; its score is the share of a whole dot seen (1 for a dot of MIN_DOT_PIXELS or more, 0
 * when the part is hidden or out of the frame). The person's score is the mean of the 17 scores.
 */
public class Posenet {

    /** Colour of each body part's dot, in BodyPart order. */
    public static final int[] PART_COLORS = {
            0xFFFF0000, // NOSE
            0xFF00FF00, // LEFT_EYE
            0xFF0000FF, // RIGHT_EYE
            0xFFFFFF00, // LEFT_EAR
            0xFFFF00FF, // RIGHT_EAR
            0xFF00FFFF, // LEFT_SHOULDER
            0xFFFF8000, // RIGHT_SHOULDER
            0xFFFF0080, // LEFT_ELBOW
            0xFF80FF00, // RIGHT_ELBOW
            0xFF00FF80, // LEFT_WRIST
            0xFF8000FF, // RIGHT_WRIST
            0xFF0080FF, // LEFT_HIP
            0xFFFF8080, // RIGHT_HIP
            0xFF80FF80, // LEFT_KNEE
            0xFF8080FF, // RIGHT_KNEE
            0xFFFFFF80, // LEFT_ANKLE
            0xFFFF80FF  // RIGHT_ANKLE
    };

    /** Pixels of a part's colour that make a whole dot (in the model's input size). */
    static final int MIN_DOT_PIXELS = 12;
    /** Largest RGB distance (squared) at which a pixel still counts as a part's colour. */
    private static final int MAX_DISTANCE2 = 55 * 55;

    public Posenet(Context context) {
    }

    /**
     * Key points of the one figure in the bitmap (positions in the bitmap's pixels).
     */
    public Person estimateSinglePose(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int parts = BodyPart.values().length;
        long[] sumX = new long[parts];
        long[] sumY = new long[parts];
        int[] count = new int[parts];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int part = nearestPart(pixels[y * width + x]);
                if (part >= 0) {
                    sumX[part] += x;
                    sumY[part] += y;
                    count[part]++;
                }
            }
        }

        Person person = new Person();
        List<KeyPoint> keyPoints = new ArrayList<>();
        float total = 0f;
        for (BodyPart part : BodyPart.values()) {
            int i = part.ordinal();
            KeyPoint keyPoint = new KeyPoint();
            keyPoint.setBodyPart(part);
            if (count[i] > 0) {
                keyPoint.getPosition().setX(Math.round((float) sumX[i] / count[i]));
                keyPoint.getPosition().setY(Math.round((float) sumY[i] / count[i]));
            }
            keyPoint.setScore(Math.min(1f, (float) count[i] / MIN_DOT_PIXELS));
            total += keyPoint.getScore();
            keyPoints.add(keyPoint);
        }
        person.setKeyPoints(keyPoints);
        person.setScore(total / parts);
        return person;
    }

    /** Index of the part whose colour this pixel has, or -1. */
    private static int nearestPart(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int best = -1;
        int bestDistance = MAX_DISTANCE2;
        for (int i = 0; i < PART_COLORS.length; i++) {
            int dr = r - ((PART_COLORS[i] >> 16) & 0xFF);
            int dg = g - ((PART_COLORS[i] >> 8) & 0xFF);
            int db = b - (PART_COLORS[i] & 0xFF);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    public void close() {
    }
}
