package com.zalradex.pikkulab.sns;

import uk.me.berndporr.iirj.Butterworth;

public class Angles {
  
  public static final int TYPE_XY = 0;
  public static final int TYPE_ZY = 1;
  
  private static final int NUM_SAMPLES = 5;
  public static final int NUM_RATIOS = 5;
  
  public static final int POS_CURRENT = 0;
  public static final int POS_MAX = 1;
  public static final int POS_MIN = 2;
  public static final int POS_AVG = 3;
  public static final int POS_OFFSET = 4;

  public int SAMPLE_ZERO_CROSS = 2;
  
  public static final int TH_ACC_GYRZ = 200;
  public static final int TH_DIFF_GYRZ = 20;

  public boolean applyLowPass = false;
  
  public int idx;
  public float max;
  public float min;
  public float avg;
  public float current;
  public float offset;
  
  public float offsetWithoutTranslation;
  
  public float[] samples = new float[NUM_SAMPLES];
  
  public float angleWithFilter = 0.0f;
  public float angleStatic = 0.0f;
  public float currentWithoutTranslation = 0.0f;
  
  private Butterworth lowpassA = new Butterworth();
  private Butterworth lowpassB = new Butterworth();
  private Butterworth lowpassC = new Butterworth();
  
  public Angles(boolean applyLowPass) {
    initAngles();
    this.applyLowPass = applyLowPass;
    if (this.applyLowPass) {
      // First-order low-pass, 20 Hz sample rate, 1 Hz cutoff
      lowpassA.lowPass(1, 20.0, 1);
      lowpassB.lowPass(1, 20.0, 1);
      lowpassC.lowPass(1, 20.0, 1);
    }
  }
  
  private float getAB_angle(float x, float y, float z, float normAcc, int type) {
    float currentAngle = 0;
    switch (type) {
    case TYPE_XY:
      // A near-zero y component snaps the angle onto the x axis: 0, or 180 when x is negative. The
      // offset is still subtracted below.
      if ( Math.abs(y) < 0.1 ) {
        currentAngle = x < 0 ? 180 : 0;
      } else {
        currentAngle = (float) Math.toDegrees((float) Math.atan2(y, x));
      }
      currentAngle = currentAngle - offset;
      break;
    case TYPE_ZY:
      if ( Math.abs(x) < 0.1 ) {
        currentAngle = y < 0 ? 180 : 0;
      } else {
        currentAngle = (float) Math.toDegrees((float) Math.atan2(x, y));
      }
      currentAngle = currentAngle - offset;
      break;
    default:
      // Unknown types return 0 with no offset applied.
      return 0;
    }
    
    return currentAngle;
  }
  
  public void addVal(float x, float y, float z, float normAcc, int type) {
    if (this.applyLowPass) {
      x = (float) this.lowpassA.filter(x);
      y = (float) this.lowpassB.filter(y);
      z = (float) this.lowpassC.filter(z);
    }
    this.current = getAB_angle(x, y, z, normAcc, type);
    
    // set history
    this.samples[idx] = this.current;
    
    // Si es mas grande el guardamos en max
    if (this.samples[idx] > this.max) {
      // Max and min are kept since the last initAngles, not just over the five-sample window.
      this.max = this.samples[idx];
    }
    
    // Lo mismo con el min
    if (this.samples[idx] < this.min) {
      this.min = this.samples[idx];
    }
    
    // SMA
    double sum = 0.0;
    for (int i = 0; i < NUM_SAMPLES; i++) {
      sum += this.samples[i];
    }
    // The average covers all five slots, including zeros left by initAngles, so early values lean
    // toward zero: one sample of 50 gives an average of 10.
    this.avg = ((float) (sum / NUM_SAMPLES));
    
    idx++;
    
    // Si superamos el cupo de samples, volvemos a 0
    if (idx >= NUM_SAMPLES) {
      idx = 0;
    }
  }

  public void initAngles() {
    
    // Se establecen algunos valores por default
    max = -400f;
    
    for (int i = 0; i < NUM_SAMPLES; i++) {
      samples[i] = 0.0f;
    }
    
    idx = 0;
    avg = 0.0f;
    current = 0.0f;
    min = 400.0f;
    currentWithoutTranslation = 0.0f;
    angleWithFilter = 0.0f;
  }
  
  public float[] getAngles() {
    // Element order matches the POS_* constants: current, max, min, avg, offset.
    return new float[] { current, max, min, avg, offset };
  }
  
  public void setOffset(boolean firstAngle) {
    if (firstAngle) {
      offsetWithoutTranslation = currentWithoutTranslation;
      // current already has the old offset taken off, so it is added back: later readings are
      // measured relative to this angle.
      offset = current + offset;
    } else {
      offsetWithoutTranslation = 0;
      offset = 0;
    }
  }
  
}
