package com.valvalio.auer.Monkey_zh.jsr135;

import android.media.AudioTrack;

/**
 * simulate J2ME's tone function.
 * @desc this class can support 0 - 127 notes (totally 128 notes).
 * some notes can be played as the same as real MIDP.
 * some notes are not be supported in current implementation.
 * the unsupported notes will be mapped to its neighbor, i.e., there will be some nemory consumed
 * because of the same wave files for its neighbor 
 *
 */
public class J2METone {
	
	/**
	 * Full circle in radians; the phase step and the end-of-cycle test use it.
	 */
	private static double TWO_PI = Math.PI * 2;
	
	/** 
	 * wave - frequency relations. 
	 */
	static private short[] FREQUENCY_NOTE_MAP = {
		4,  9,  9,  10,  10, 11, 12, 12, 13, 14,		// 0-9
		15, 15, 16, 17, 18, 20, 21, 22, 23, 25, 			// 10-19  
		26, 28, 29, 31, 33, 35, 37, 39, 41, 44,			// 20-29
		46, 49, 52, 55, 58, 62, 66, 69, 74, 78, 			// 30-39
		82, 87, 93, 98, 104,110,117,124,131,139, 			// 40-49
		147,156,165,175,185,196,208,220,233,247, 			// 50-59
		262,277,294,311,330,349,370,392,416,440,        	// 60-69
		466,494,524,555,588,623,660,699,740,784,			// 70-79
		831,880,933,988,1047,1109,1175,1245,1319,1398,		// 80-89
		1481,1569,1662,1761,1866,1976,2094,2218,2350,2490,	// 90-99
		2638,2795,2961,3137,3324,3522,3731,3953,4188,4437,	// 100-109
		4701,4980,5276,5590,5923,6275,6648,7043,7462,7906,	// 110-119
		8376,8874,9401,9961,10553,11180,11845,12549,		// 120-127
	};

	/** sampling rate */
	private int SAMPLE_RATE = 44100;
	
	/** buffer for audio playing */
	private short[][] waveSample = new short[128][];
	private int[] waveSampleLen = new int[128];
	
	/** audio play */
	private android.media.AudioTrack audioTrack;
	
	/** current state */
	private boolean isStarted;
	
	/**
	 * constructor. 
	 */
	public J2METone(){
		//initialize audio track
		int iMinBufSize = android.media.AudioTrack.getMinBufferSize(SAMPLE_RATE, 
				android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				android.media.AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC, SAMPLE_RATE, 
				android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				android.media.AudioFormat.ENCODING_PCM_16BIT, 
				iMinBufSize, android.media.AudioTrack.MODE_STREAM);
		
		isStarted = false;
	}
	
	/**
	 * open the tone operation
	 */
	public void open(){
		isStarted = true;
	}
	
	/**
	 * create wave sample buffer. 
	 * @param frequency
	 */
	private void createWav(int note, int frequency){
		// One period of a sine at this frequency, sampled at SAMPLE_RATE; e.g. 440 Hz gives about
		// 100.2 samples, so ceil yields a 101-slot buffer.
		float increment = (float)(TWO_PI * frequency / SAMPLE_RATE);
		float angle = 0;
		int buffLen = (int)Math.ceil((double)SAMPLE_RATE / (double)frequency); 
		waveSample[note] = new short[buffLen];
		for(int i = 0;i < buffLen;i++) {
			// Stops once a full cycle is written so the buffer loops without a jump; float drift
			// can end the cycle a sample early, and waveSampleLen records the count actually
			// filled.
			if (angle > TWO_PI){
				waveSampleLen[note] = i;
				return;
			}
			waveSample[note][i] = (short)(Math.sin(angle) * Short.MAX_VALUE);
			angle = angle + increment;
		}
		waveSampleLen[note] = buffLen;
	}
	
	/**
	 * stop tone operation. 
	 */
	public void close(){
		isStarted = false;
		// The track is released here, so this instance cannot play again afterwards.
		audioTrack.stop();
		audioTrack.release();
	}
	
	/**
	 * play a tone. 
	 * @param note tone's frequency identifier
	 * @param duration duration in millisecond
	 * @param volume range from 0 to 100. 
	 * @return status code
	 */
	public int playTone(int note, int duration, int volume){
		// Before open() or after close() every call returns 0 and plays nothing.
		if (!isStarted){
			return 0;
		}
		
		//judge arguments' validity
		int nStatus = 0x00000000;
		
		// Notes outside 0-127 return a status code and play nothing; the map and buffer arrays
		// both hold exactly 128 entries.
		if (note < 0 || note >= 128 ){
			//out of range
			nStatus = 0x00100001;
		}
		else if (volume < 0 || volume > 100){
			nStatus = 0x00100002; 
		}
		else{
			//get wave buffer
			short frequency = J2METone.FREQUENCY_NOTE_MAP[note];
			float nVolume = ((float)volume)/100;
			// Buffers are built lazily and kept per note, so neighbouring notes that share a
			// frequency still each hold their own copy.
			if(waveSample[note] == null)
				createWav(note,frequency);
			short[] sample = waveSample[note]; 
			int sampleLen = waveSampleLen[note];
			//play it: samples for the duration, each taken from the buffer at its exact phase, so
			//pitch and length are right although the buffer holds a whole number of samples
			int count = (int)((long)duration * SAMPLE_RATE / 1000);
			short[] out = new short[Math.min(count, SAMPLE_RATE)];
			audioTrack.setStereoVolume(nVolume, nVolume);
			audioTrack.play();
			for(int i=0;i<count;i+=out.length) {
				int n = Math.min(out.length, count - i);
				for(int k=0;k<n;k++) {
					out[k] = sample[(int)((long)(i + k) * frequency % SAMPLE_RATE / frequency) % sampleLen];
				}
				audioTrack.write(out, 0, n);
			}
		}
		
		return nStatus;
	}
}
