package com.peltera.NewestGps2013_Baidu_NewGpsCar.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * Plays the alarm tone once for each push that MyReceiver passes on, and stops when it is done or
 * when it is stopped.
 */
public class NoticeVoiceService extends Service {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The player is created once and reused. A push arriving during playback calls start() on
		// the same player instead of starting a second one.
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.ring_warm);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Ends the service after the tone; onDestroy then releases the player.
					stopSelf();
				}
			});
		}
		player.start();
		// The system does not restart the service if it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
