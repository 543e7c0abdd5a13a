package com.valvalio.nemogo.jsr135;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.math.BigInteger;

/**
 * Plays MIDI-style notes 0..127 as sine tones through one streaming mono 16-bit track at 44100 Hz.
 */
public class J2METone { 

	private static double TWO_PI = (2.0 * Math.PI);
	/**
	 * Frequency in Hz for each note index 0..127, truncated to whole numbers.
	 */
	private static short[] FREQUENCY_NOTE_MAP = {4,9,9,10,10,11,12,12,13,14,15,15,16,17,18,20,21,22,23,25,26,28,29,31,33,35,37,39,
        41,44,46,49,52,55,58,62,66,69,74,78,82,87,93,98,104,110,117,124,131,139,147,156,165,175,185,196,208,220,233,247,
        262,277,294,311,330,349,370,392,416,440,466,494,524,555,588,623,660,699,740,784,831,880,933,988,
        1047,1109,1175,1245,1319,1398,1481,1569,1662,1761,1866,1976,
        2094,2218,2350,2490,2638,2795,2961,3137,3324,3522,3731,3953,
        4188,4437,4701,4980,5276,5590,5923,6275,6648,7043,7462,7906,
        8376,8874,9401,9961,10553,11180,11845,12549
   };
	  private int SAMPLE_RATE = 44100;
	  private short waveSample[][] = new short[128][];
	  private int[] waveSampleLen = new int[128];
	  private AudioTrack audioTrack;
	  private boolean isStarted ;
	  public J2METone() {  
	    int bufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
	    isStarted = false; 
	  }
	  
	  /** get ready */
	  public void open() {
		  isStarted = true;
	  }
	  
	  /** builds a whole number of sine cycles for the note, stopping early once the angle passes a full turn */
	  private void createWav(int note, int noteFrequency) { 
	    float theta =  (float)(TWO_PI * (double)noteFrequency / (double)SAMPLE_RATE) ; 
	    // Fewest whole samples holding a whole number of cycles; e.g. 440 Hz gives 2205 samples (22 cycles).
	    int sampleLen = SAMPLE_RATE / BigInteger.valueOf(SAMPLE_RATE).gcd(BigInteger.valueOf(noteFrequency)).intValue();
	    float angle = 0 ;
	    waveSample[note] = new short[sampleLen] ;
	    for (int i = 0; i < sampleLen; i++) { 
	      // The angle is kept within one turn, so this does not stop early and the stored length
	      // equals the array length.
	      if(angle > TWO_PI) {
	    	  waveSampleLen[note] = i;
	    	  return;
	      }
	      double sineValue = Math.sin(angle);
	      // Scales the sine in -1..1 to the full signed 16-bit range.
	      waveSample[note][i] = (short) (sineValue * Short.MAX_VALUE);
	      angle = (float)(TWO_PI * ((long)(i + 1) * noteFrequency % SAMPLE_RATE) / SAMPLE_RATE);
	    } 
	    waveSampleLen[note] = sampleLen;
	  }

	  /** stop */
	  public void close() { 
	    isStarted = false;
	    audioTrack.stop();
	    // After release the track cannot be used again, so a new instance is needed to play more
	    // tones.
	    audioTrack.release();
	  }
	
	/**
	 * Given a note (0-127), a duration (in ms) and a volume (0-100) will play the selected tone.
	 * @param note the note to play
	 * @param duration of the note's play
	 * @param volume the volume that the note is played
	 */
	public int playTone(int note, int duration, int volume) {
	  int retcment = 0;
	  // Before open() nothing is played and 0 is returned, the same as success.
	  if (!isStarted)
		  return retcment;
	  // Index into the 128-entry note table; anything outside 0..127 would throw, so it returns an
	  // error code instead.
	  if (note < 0 || note > 127) return 0x100001;
	  if (volume < 0 || volume > 100) return 0x100002;
	  int noteFrequency = FREQUENCY_NOTE_MAP[note] ;
	  // AudioTrack volume takes 0.0..1.0, so 0..100 is divided by 100.
	  float volumeF = (float)volume / 100;
	  // Waves are built once per note and cached for later calls.
	  if(waveSample[note] == null) {
		  createWav(note, noteFrequency) ;
	  }
	  
	  short[] waveSample2 = waveSample[note] ;
	  int sampleLen = waveSampleLen[note];
	  // Number of samples to write, so playback length matches the duration; e.g. 1000 ms gives
	  // 44100 samples.
	  int times = (int)((long)duration * SAMPLE_RATE / 1000);
	  audioTrack.setStereoVolume(volumeF, volumeF);
	  audioTrack.play();
	  for(int i=0; i<times; i+=sampleLen)
	  {
		  // Blocking writes in stream mode, so this call returns only after the whole tone has
		  // been queued.
		  audioTrack.write(waveSample2, 0, Math.min(sampleLen, times - i)) ;
	  }
	
	  return retcment;
	}

}
