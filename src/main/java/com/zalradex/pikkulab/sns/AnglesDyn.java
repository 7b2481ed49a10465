package com.zalradex.pikkulab.sns;

import java.util.Calendar;

import uk.me.berndporr.iirj.Butterworth;

public class AnglesDyn {
	public int SAMPLE_ZERO_CROSS = 2;
	private int SAMPLE_IDLE_AFTER_ZERO_CROSS = 0;
	private int samplesAfterZeroCross = 0;
	private int measFirstMax = 0;
	private int MEASTOFIRSTMAX = 3;
	private int THAFTERZEROCROSS = 10;
	private int THAFTERZEROCROSS_NEG = -10;
	
	public boolean applyLowPass = true;

	public static final int TH_DIFF_GYRZ = 20;
	public static final int TH_ACC_GYRZ = 50;
	
	public float[] samples = new float[AnglesDyn.NUM_SAMPLES];
	public float[] samples_angDyn = new float[AnglesDyn.NUM_SAMPLES];
	public float[] gyrz_samples = new float[AnglesDyn.NUM_SAMPLES];
	public float[] mgy_samples = new float[AnglesDyn.NUM_SAMPLES];
	public float avg_mgy = 0;
	private float cycles = 0, freq = 0;
	private float prev_angle;
	private long ms_prev_cycle = 0;
	private final int TH_CYCLES = 5;
	private int neg_angles = 0, pos_angles = 0;

	public float max, min, avg, current, angleWithFilter= 0, currentWithoutTranslation=0;
	private float angleDyn = 0;
	public float offset;
	public float offsetWithoutTranslation;
	public float max_avg, min_avg;
	private Stats st_maxs = new Stats(), st_mins = new Stats(), st_mgy = new Stats();
	public int idx;

	private Butterworth lowpassA=new Butterworth(), lowpassB=new Butterworth(), lowpassC=new Butterworth();
	private boolean readyToMeasureUp = false;
	private boolean readyToMeasureDown = false;
	private boolean waitingDown = true;
	private boolean waitingUp = true;
	private boolean waitingDownM = true;
	private boolean waitingUpM = true;

	private static final int NUM_SAMPLES = 5;

	public static final int TYPE_XY = 0;
	public static final int TYPE_ZY = 1;
	
	public static final int POS_CURRENT = 0;
	public static final int POS_MAX = 1;
	public static final int POS_MIN = 2;
	public static final int POS_AVG = 3;
	public static final int POS_OFFSET = 4;

	public static final int POS_REPS = 5;
	public static final int POS_FREQ = 6;
	public static final int POS_MAX_AVG = 7;
	public static final int POS_MIN_AVG = 8;
	
	public static final int POS_MAX_MEDIAN = 9;
	public static final int POS_MIN_MEDIAN = 10;
	
	public static final int NUM_RATIOS = 11;

	public AnglesDyn(boolean applyLowPass) {
		initAngles();
		this.applyLowPass = applyLowPass;
		if(this.applyLowPass) {
			// iirj order 1, 50 Hz sampling, 4 Hz cutoff. Each axis has its own instance because
			// the filter keeps state between calls.
			lowpassA.lowPass(1, 50, 4);
			lowpassB.lowPass(1, 50, 4);
			lowpassC.lowPass(1, 50, 4);
		}
	}

	/**
	 * Calculate the current angle between accelerometer axis and return
	 * boolean. 
	 * If false, the magnitude is outside 0.75g..1.25g, don't consider this information.
	 * Also calculate angle dynamically (drift) based on gyrz data too.
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	private boolean getAB_angle(float x, float y, float z, float gyrz, int type) {

		Double acc = (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)));
		switch (type) {
		case TYPE_XY:
			// Put current angle at diferent positions
			current = (float) Math.toDegrees((float) Math.atan2(z, y)) - offset;
			// Integrates the rate at 0.02 per sample, one period at 50 Hz, so a gyrz of 100 adds 2.
			// An unknown type leaves angleDyn unchanged and sets current to 0.
			angleDyn += gyrz*20/1000;
			break;
		case TYPE_ZY:
			// Put current angle at diferent positions
			current = (float) Math.toDegrees((float) Math.atan2(x, y)) - offset;
			angleDyn += gyrz*20/1000;
			break;
		default:
			current = 0;
			break;
		}
		// The magnitude test assumes the inputs are in g. When it fails, addVal does not store the
		// angle.
		if(acc > 1.25 || acc < 0.75) {
			return false;
		}
		return true;
	}

	/**
	 * Add new accelerometer and gyrz values
	 * @param x
	 * @param y
	 * @param z
	 * @param gyrz
	 */
	public void addVal(float x, float y, float z, float gyrz, float mgy, int type) {
		
		if(applyLowPass) {
			x = (float) lowpassA.filter(x);
			y = (float) lowpassB.filter(y);
			z = (float) lowpassC.filter(z);
		}

		// The mgy sample and its running mean must be updated before checkZeroCrossMagnet, which
		// compares the window against avg_mgy including this sample.
		mgy_samples[idx] = mgy;
		st_mgy.addVal(mgy);
		avg_mgy = (float) st_mgy.mean();
		
		gyrz_samples[idx] = gyrz;
		
		// Saved before getAB_angle overwrites current, so prev_angle holds the previous sample's
		// angle.
		prev_angle = current;
		if(getAB_angle(x, y, z, gyrz, type)) {
			samples[idx] = current;
			// getMaxMin reads samples_angDyn at the slot before the crossing, so the value has to
			// be stored before the detectors run.
			samples_angDyn[idx] = angleDyn;
			// Check Cycles
			checkCycle(gyrz);
			// Check zero cross
			checkZeroCrossMagnet();
			// Check max / min						
			getMaxMin();
			
			double sum = 0;
			for (int i = 0; i < NUM_SAMPLES; i++) {
				sum += samples[i];
			}
			// All five slots are averaged, including ones not yet filled. For example, after a
			// single sample of 10 the average is 2.
			avg = (float) (sum / NUM_SAMPLES);
			
			// Must come last, because both detectors read idx as the slot of the newest sample.
			idx++;
			if(idx >= NUM_SAMPLES)
				idx = 0;
			
			samplesAfterZeroCross++;
		}
	}

	private void getMaxMin() {
			
		// samplesAfterZeroCross is reset at a crossing and incremented at the end of addVal. With
		// an idle count of 0, no sample after a crossing is skipped; only the very first call
		// after construction is.
		if(samplesAfterZeroCross > SAMPLE_IDLE_AFTER_ZERO_CROSS) {		
			// idx is still the slot of the newest sample here, because addVal advances it
			// afterwards. Each case names the middle of the five-sample window as the crossing:
			// two older samples must sit on one side, and the crossing sample plus the two newest
			// must fit the new side. For example, with idx 0 the samples from oldest to newest are
			// 1, 2, 3, 4, 0, so the crossing is tested at 3.
			switch (idx) {
			
			/**
			 * TEST 3 FIRST SAMPLES IN PHASE.
			 * 
			 * idx = 4
			 * gyrz[3] >= 0
			 * gyrz[2] < 0
			 * gyrz[1] < 0 
			 * gyrz[0] < -TH 
			 * gyrz[-1] < -TH
			 */
			
			case 0: // 0, 1, 2, 3, 4(-1)
				SAMPLE_ZERO_CROSS = 3;
				
				// waitingUp and waitingDown alternate, so after an upward crossing only a downward
				// one is accepted. Both start true, so the first crossing in either direction
				// counts.
				if(waitingUp) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && // in 3
							gyrz_samples[SAMPLE_ZERO_CROSS -1] < 0 && // in 2
							gyrz_samples[SAMPLE_ZERO_CROSS -2] < 0 && // in 1
							gyrz_samples[SAMPLE_ZERO_CROSS +1] > THAFTERZEROCROSS_NEG && // in 4
							gyrz_samples[0] > THAFTERZEROCROSS_NEG) { // in 0
						samplesAfterZeroCross = 0;
						readyToMeasureUp = true;
						readyToMeasureDown = false;
						waitingDown = true;
						waitingUp = false;
						// Passes the last sample before the crossing, which is slot 2 for idx 0, 4
						// for idx 2 and 0 for idx 3. A negative-to-positive rate marks a minimum
						// angle and a positive-to-negative rate marks a maximum.
						checkMaxMin(SAMPLE_ZERO_CROSS-1);
						return;
					}
				}
				if(waitingDown) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && // in 3
							gyrz_samples[SAMPLE_ZERO_CROSS -1] > 0 && // in 2
							gyrz_samples[SAMPLE_ZERO_CROSS -2] > 0 && // in 1
							gyrz_samples[SAMPLE_ZERO_CROSS +1] < THAFTERZEROCROSS && // in 4
							gyrz_samples[0] < THAFTERZEROCROSS) { // in 0
						readyToMeasureDown = true;
						readyToMeasureUp = false;
						waitingDown = false;
						waitingUp = true;
						samplesAfterZeroCross = 0;
						checkMaxMin(SAMPLE_ZERO_CROSS-1);
					}
				}			
				break;
			case 1: //  -> SAMPLES -1,0,1,2     at 3
				SAMPLE_ZERO_CROSS = 4;
				if(waitingUp) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && // in 4
							gyrz_samples[SAMPLE_ZERO_CROSS -1] < 0 && // in 3
							gyrz_samples[SAMPLE_ZERO_CROSS -2] < 0 && // in 2
							gyrz_samples[0] > THAFTERZEROCROSS_NEG && // in 0
							gyrz_samples[1] > THAFTERZEROCROSS_NEG) { // in 1
						samplesAfterZeroCross = 0;
						readyToMeasureUp = true;
						readyToMeasureDown = false;
						waitingDown = true;
						waitingUp = false;
						checkMaxMin(SAMPLE_ZERO_CROSS-1);
						return;
					}
				}
				if(waitingDown) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 &&  // in 4
							gyrz_samples[SAMPLE_ZERO_CROSS -1] > 0 && // in 3
							gyrz_samples[SAMPLE_ZERO_CROSS -2] > 0 && // in 2
							gyrz_samples[0] < THAFTERZEROCROSS && // in 0
							gyrz_samples[1] < THAFTERZEROCROSS) { // in 1
						readyToMeasureDown = true;
						readyToMeasureUp = false;
						waitingDown = false;
						waitingUp = true;
						samplesAfterZeroCross = 0;
						checkMaxMin(SAMPLE_ZERO_CROSS-1);
					}
				}				
				break;
			case 2: // size 5 => 0 -> SAMPLES -2, -1,0,1,2       at 4, 0
				SAMPLE_ZERO_CROSS = 0;
				if(waitingUp) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && // in 0
							gyrz_samples[4] < 0 && // in 4
							gyrz_samples[3] < 0 && // in 3
							gyrz_samples[1] > THAFTERZEROCROSS_NEG && // in 1
							gyrz_samples[2] > THAFTERZEROCROSS_NEG) { // in 2
						samplesAfterZeroCross = 0;
						readyToMeasureUp = true;
						readyToMeasureDown = false;
						waitingDown = true;
						waitingUp = false;
						checkMaxMin(4);
						return;
					}
				}
				if(waitingDown) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && // in 0
							gyrz_samples[4] > 0 && // in 4
							gyrz_samples[3] > 0 && // in 3
							gyrz_samples[1] < THAFTERZEROCROSS && // in 1
							gyrz_samples[2] < THAFTERZEROCROSS ) { // in 2
						readyToMeasureDown = true;
						readyToMeasureUp = false;
						waitingDown = false;
						waitingUp = true;
						samplesAfterZeroCross = 0;
						checkMaxMin(4);
					}
				}				
				break;
			case 3: // size 5 => 1 -> SAMPLES -1, 0,1, 2, 3           at 0, 1				
				SAMPLE_ZERO_CROSS = 1;
				if(waitingUp) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && // in 1
							gyrz_samples[SAMPLE_ZERO_CROSS -1] < 0 && // in 0
							gyrz_samples[4] < 0 && // in 4
							gyrz_samples[SAMPLE_ZERO_CROSS +1] > THAFTERZEROCROSS_NEG && // in 2  (so I can check negative drift)
							gyrz_samples[SAMPLE_ZERO_CROSS +2] > THAFTERZEROCROSS_NEG ) { // in 3
						samplesAfterZeroCross = 0;
						readyToMeasureUp = true;
						readyToMeasureDown = false;
						waitingDown = true;
						waitingUp = false;
						checkMaxMin(0);
						return;
					}
				}
				if(waitingDown) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && // in 1
							gyrz_samples[SAMPLE_ZERO_CROSS -1] > 0 && // in 0
							gyrz_samples[4] > 0 && // in 4
							gyrz_samples[SAMPLE_ZERO_CROSS +1] < THAFTERZEROCROSS && // in 2 (so I can check positive drift)
							gyrz_samples[SAMPLE_ZERO_CROSS +2] < THAFTERZEROCROSS ) { // in 3
						readyToMeasureDown = true;
						readyToMeasureUp = false;
						waitingDown = false;
						waitingUp = true;
						samplesAfterZeroCross = 0;
						checkMaxMin(0);
					}
				}				
				break;
			case 4: // -> SAMPLES -2, -1, 0, 1, 2  at 0
				SAMPLE_ZERO_CROSS = 2;
				if(waitingUp) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] >= 0 && // in 2
							gyrz_samples[SAMPLE_ZERO_CROSS -1] < 0 && // in 1
							gyrz_samples[SAMPLE_ZERO_CROSS -2] < 0 && // in 0
							gyrz_samples[SAMPLE_ZERO_CROSS +1] > THAFTERZEROCROSS_NEG && // in 3
							gyrz_samples[SAMPLE_ZERO_CROSS +2] > THAFTERZEROCROSS_NEG ) { // in 4
						samplesAfterZeroCross = 0;
						readyToMeasureUp = true;
						readyToMeasureDown = false;
						waitingDown = true;
						waitingUp = false;
						checkMaxMin(SAMPLE_ZERO_CROSS-1);
						return;
					} 
				}
				if(waitingDown) {
					if(gyrz_samples[SAMPLE_ZERO_CROSS] <= 0 && // in 2
							gyrz_samples[SAMPLE_ZERO_CROSS -1] > 0 && // in 1
							gyrz_samples[SAMPLE_ZERO_CROSS -2] > 0 && // in 0
							gyrz_samples[SAMPLE_ZERO_CROSS +1] < THAFTERZEROCROSS && // in 3
							gyrz_samples[SAMPLE_ZERO_CROSS +2] < THAFTERZEROCROSS ) { // in 4
						readyToMeasureDown = true;
						readyToMeasureUp = false;
						waitingDown = false;
						waitingUp = true;
						samplesAfterZeroCross = 0;
						checkMaxMin(SAMPLE_ZERO_CROSS-1);
					}
				}				
				break;
			}			
		}
	}
	
	private void setAngleDyn() {
		
		// Rebuilds angleDyn from the four newest slots (idx and the three before it), at 0.02 per
		// unit of rate. For example, four samples of 50 give 4.0. A factor of 0.02 is one period at
		// the 50 Hz rate given to the filters.
		angleDyn = 0;
		for (int i = 0; i < NUM_SAMPLES-1; i++) {
			angleDyn += gyrz_samples[(idx + NUM_SAMPLES - i) % NUM_SAMPLES]*20/1000;
		}
		
	}

	private void checkZeroCrossMagnet() {
		
		// Uses the same window layout as getMaxMin, but on mgy against its running mean avg_mgy.
		// The crossing only re-seeds angleDyn and never touches the max or min statistics.
		switch (idx) {
			
			case 0:
				// SAMPLE_ZERO_CROSS is shared with getMaxMin, and each case sets it before use, so
				// its value on entry does not matter.
				SAMPLE_ZERO_CROSS = 3;
				
				if(waitingUpM) { // Se está esperando el zero cross hacia arriba.
					if(mgy_samples[SAMPLE_ZERO_CROSS] >= avg_mgy   && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS -1] < avg_mgy && // in 2
							mgy_samples[SAMPLE_ZERO_CROSS -2] < avg_mgy && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS +1] > avg_mgy && // in 4
							mgy_samples[0] > avg_mgy) { // in 0
						waitingDownM = true;
						waitingUpM = false;
						setAngleDyn();
						return;
					}
				} 
				if(waitingDownM) {
					if(mgy_samples[SAMPLE_ZERO_CROSS] <= avg_mgy  && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS -1] > avg_mgy && // in 2
							mgy_samples[SAMPLE_ZERO_CROSS -2] > avg_mgy && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS +1] < avg_mgy && // in 4
							mgy_samples[0] < avg_mgy) { // in 0
						waitingDownM = false;
						waitingUpM = true;
						setAngleDyn();
					}
				}			
				break;
			case 1: //  -> SAMPLES -1,0,1,2     at 3
				SAMPLE_ZERO_CROSS = 4;
				
				if(waitingUpM) { 
					if(mgy_samples[SAMPLE_ZERO_CROSS] >=  avg_mgy  && // in 4
							mgy_samples[SAMPLE_ZERO_CROSS -1] < avg_mgy && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS -2] < avg_mgy && // in 2
							mgy_samples[0] > avg_mgy && // in 0
							mgy_samples[1] > avg_mgy) { // in 1
						waitingDownM = true;
						waitingUpM = false;
						setAngleDyn();
						return;
					}
				}
				if(waitingDownM) {
					if(mgy_samples[SAMPLE_ZERO_CROSS] <=  avg_mgy  && // in 4
							mgy_samples[SAMPLE_ZERO_CROSS -1] > avg_mgy && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS -2] > avg_mgy && // in 2
							mgy_samples[0] < avg_mgy && // in 0
							mgy_samples[1] < avg_mgy) { // in 1
						waitingDownM = false;
						waitingUpM = true;
						setAngleDyn();
					}
				}				
				break;
			case 2: // size 5 => 0 -> SAMPLES -2, -1,0,1,2       at 4, 0
				SAMPLE_ZERO_CROSS = 0;
				
				if(waitingUpM) { 
					if(mgy_samples[SAMPLE_ZERO_CROSS] >=  avg_mgy  && // in 0
							mgy_samples[4] < avg_mgy && // in 4
							mgy_samples[3] < avg_mgy && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS +1] > avg_mgy && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS +2] > avg_mgy) { // in 2
						waitingDownM = true;
						waitingUpM = false;
						setAngleDyn();
						return;
					}
				}
				if(waitingDownM) {
					if(mgy_samples[SAMPLE_ZERO_CROSS] <=  avg_mgy  && // in 0
							mgy_samples[4] > avg_mgy && // in 4
							mgy_samples[3] > avg_mgy && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS +1] < avg_mgy && // in 1 (so I can check positive drift)
							mgy_samples[SAMPLE_ZERO_CROSS +2] < avg_mgy) { // in 2
						waitingDownM = false;
						waitingUpM = true;
						setAngleDyn();
					}
				}				
				break;
			case 3: // size 5 => 1 -> SAMPLES -1, 0,1, 2, 3           at 0, 1				
				SAMPLE_ZERO_CROSS = 1;

				if(waitingUpM) { 
					if(mgy_samples[SAMPLE_ZERO_CROSS] >=  avg_mgy  && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS -1] < avg_mgy && // in 0
							mgy_samples[4] < avg_mgy && // in 4
							mgy_samples[SAMPLE_ZERO_CROSS +1] > avg_mgy && // in 2  (so I can check negative drift)
							mgy_samples[SAMPLE_ZERO_CROSS +2] > avg_mgy) { // in 3
						waitingDownM = true;
						waitingUpM = false;
						setAngleDyn();
						return;
					}
				}
				if(waitingDownM) {
					if(mgy_samples[SAMPLE_ZERO_CROSS] <= avg_mgy  && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS -1] > avg_mgy && // in 0
							mgy_samples[4] > avg_mgy && // in 4
							mgy_samples[SAMPLE_ZERO_CROSS +1] < avg_mgy && // in 2 (so I can check positive drift)
							mgy_samples[SAMPLE_ZERO_CROSS +2] < avg_mgy) { // in 3
						waitingDownM = false;
						waitingUpM = true;
						setAngleDyn();
					}
				}
				break;
			case 4: // -> SAMPLES -2, -1, 0, 1, 2  at 0
				SAMPLE_ZERO_CROSS = 2;
				
				if(waitingUpM) {
					if(mgy_samples[SAMPLE_ZERO_CROSS] >=  avg_mgy  && // in 2
							mgy_samples[SAMPLE_ZERO_CROSS -1] < avg_mgy && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS -2] < avg_mgy && // in 0
							mgy_samples[SAMPLE_ZERO_CROSS +1] > avg_mgy && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS +2] > avg_mgy ) { // in 4
						waitingDownM = true;
						waitingUpM = false;
						setAngleDyn();
						return;						
					}
				}
				if(waitingDownM) {
					if(mgy_samples[SAMPLE_ZERO_CROSS] <=  avg_mgy  && // in 2
							mgy_samples[SAMPLE_ZERO_CROSS -1] > avg_mgy && // in 1
							mgy_samples[SAMPLE_ZERO_CROSS -2] > avg_mgy && // in 0
							mgy_samples[SAMPLE_ZERO_CROSS +1] < avg_mgy && // in 3
							mgy_samples[SAMPLE_ZERO_CROSS +2] < avg_mgy ) { // in 4
						waitingDownM = false;
						waitingUpM = true;
						
						setAngleDyn();
					}
				}				
				break;
			}
		
	}
	
	
	private void checkMaxMin(int index) {
		
		// The first four crossings (measFirstMax 0 to 3) update no statistics; from the fifth on
		// they do. The ready flags are cleared either way, so each crossing is measured at most
		// once.
		if(measFirstMax > MEASTOFIRSTMAX) { // Skip the first zero crossings
			
			if(readyToMeasureUp) {			
				setMinStats(index);
			}
			
			if(readyToMeasureDown) {				
				setMaxStats(index);
			}
		}
		
		measFirstMax++;
		readyToMeasureUp = false;
		readyToMeasureDown = false;
	}

	private void setMaxStats(int index) {
		// max starts at 0 after initAngles, so it never goes below 0. Only positive peaks feed
		// max_avg; setMinStats mirrors this for negative peaks.
		if(samples_angDyn[index] > max) {
			max = this.samples_angDyn[index];
		}
		if(samples_angDyn[index] > 0) {
			st_maxs.addVal(samples_angDyn[index]);
			max_avg = (float) st_maxs.mean();
		}
	}

	private void setMinStats(int index) {
		if(samples_angDyn[index] < min)
			min = samples_angDyn[index];
		if(samples_angDyn[index] < 0) {
			st_mins.addVal(samples_angDyn[index]);
			min_avg = (float) st_mins.mean();
		}
	}

	private void checkCycle(float gyrz) {
		
		final long current = Calendar.getInstance().getTimeInMillis();
		final long dif = (current - ms_prev_cycle);
		
		// Within 200 ms of the last counted cycle both counters stay at zero, so a new cycle
		// cannot start building until then. This compares wall-clock time, not sample count.
		if(dif < 200) { 
			neg_angles = 0;
			pos_angles = 0;
		}else {
			// The local current holds the time; this.current is the angle. A negative angle resets
			// the positive run, but a positive angle does not reset the negative count.
			if(this.current < 0) {
				neg_angles++;
				pos_angles = 0;
			} else {
				pos_angles++;
			} 
	
			// A cycle needs more than 5 negative angles followed by more than 5 consecutive
			// non-negative ones, so it is counted on the 6th non-negative sample at the earliest.
			if(this.current >= 0 && neg_angles > TH_CYCLES && pos_angles > TH_CYCLES) {			
				cycles++; 			
				setFrequency(dif);
				ms_prev_cycle = current;
				pos_angles = 0;
				neg_angles = 0;
			}
		}
	}

	private void setFrequency(long dif) {
		// The first cycle only sets the time stamp, because dif measured from 0 is meaningless.
		// Frequency is per minute: for example, dif 1500 ms gives 60000 / 1500 = 40.
		if (ms_prev_cycle != 0) {
			freq = 1000f / dif;
			freq *= 60;}
	}

	/**
	 * Leaves angleDyn, the gyrz, mgy and angleDyn buffers, and the crossing flags untouched, so
	 * detection continues from earlier history.
	 */
	public void initAngles() {
		max = 0;		
		for (int i = 0; i < NUM_SAMPLES; i++) {
			samples[i] = 0;
		}
		idx = 0;
		avg = 0;
		current = 0;
		min = 0;
		currentWithoutTranslation = 0;
		angleWithFilter = 0;
		cycles = 0;
		freq = 0;
		prev_angle = 0;
		ms_prev_cycle = 0;
		max_avg = 0;
		min_avg = 0;
		st_maxs.empty();
		st_mins.empty();
		st_mgy.empty();
		measFirstMax = 0;
	}

	public float[] getAngles() {
		float[] arr = new float[NUM_RATIOS];
		
		// POS_CURRENT reports the gyro-integrated angleDyn, not the accelerometer angle current.
		// The median slots are always 0.
		arr[POS_CURRENT] = angleDyn;
		arr[POS_MAX] = max;
		arr[POS_MIN] = min;
		arr[POS_AVG] = avg;
		arr[POS_OFFSET] = offset;
		arr[POS_REPS] = cycles;
		arr[POS_FREQ] = freq;
		
		arr[POS_MAX_AVG] = max_avg;
		arr[POS_MIN_AVG] = min_avg;
		
		arr[POS_MIN_MEDIAN] = 0;
		arr[POS_MAX_MEDIAN] = 0;
		
		return arr;	
	}

	public void setOffset(boolean offset) {

		// current is already shifted by the old offset, so that is added back; takes effect from
		// the next sample. Passing false clears both offsets.
		if(offset) {
			offsetWithoutTranslation = currentWithoutTranslation;
			this.offset = current + this.offset;
		}else {
			this.offsetWithoutTranslation = 0;
			this.offset = 0;
		}
	}

}
