/*
 * Gives feedback after a volume change: onDone can show the system volume panel for the music
 * stream without changing its level, and can play a short beep on that stream. The tone generator
 * is built on first need and kept until release().
 */
package com.solvotra.volume.booster;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Feedback once a boost or restore is done: the system volume panel for the music stream, and a
 * short tone played on that stream at its new level.
 */
public class VolumeHelper
{
	private static final int TONE_MILLISECONDS = 200;

	private final AudioManager audioManager;
	private ToneGenerator      toneGenerator;

	public VolumeHelper(Context context)
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void onDone(boolean showUi, boolean playSound)
	{
		if (showUi)
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}
		if (playSound)
		{
			if (null == toneGenerator)
			{
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, TONE_MILLISECONDS);
		}
	}

	public void release()
	{
		if (null != toneGenerator)
		{
			toneGenerator.release();
			// Nulling it lets a later onDone build a fresh generator instead of reusing the
			// released one.
			toneGenerator = null;
		}
	}
}
