/*
 * Wraps a MediaPlayer in a TimerTask, so that when a timer fires the task, playback starts on the
 * timer's thread.
 */
package com.midavan.robovation.icontroller;

import android.media.MediaPlayer;

import java.util.TimerTask;

final class SoundPlayTask extends TimerTask {
	final SoundScheduler owner;

	MediaPlayer player = null;

	SoundPlayTask(SoundScheduler owner, MediaPlayer mediaPlayer) {
		super();
		this.owner = owner;
		
		player = mediaPlayer;
	}

	@Override
	public final void run() {
		player.start();
	}
}
