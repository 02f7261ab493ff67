/*
 * onCreate copies the refresh interval, device id and time zone from AppData once, so later
 * changes there go unseen until the service is recreated. A 1 s Timer drives sendGetLocBroadcast,
 * which counts ticks and queues a GetLocThread on a single-thread executor, so fetches run one
 * after another. Each worker fills the shared GetLocationDAL and posts message 0, and
 * GetLocHandler then reads state and model from that same object and broadcasts them. onDestroy
 * stops the timer and the executor.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetLocationDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the device's newest position for TrackingActivity and broadcasts it with its state, at
 * once and then every refreshTime ticks of a 1 s timer. TrackingActivity looks the address up
 * itself.
 */
public class TrackingService extends Service {

	private int locCount = 0;
	private Timer timer;
	private Handler locHandler;
	private GetLocationDAL getLoc;
	private ExecutorService executorService;
	private int refreshTime;
	private int deviceId;
	private String timeZone;

	@Override
	public void onCreate() {
		super.onCreate();
		AppData appData = (AppData) getApplicationContext();
		refreshTime = appData.getRefreshTime();
		deviceId = appData.getDeviceID();
		timeZone = appData.getTimeZone();
		getLoc = new GetLocationDAL();
		// onCreate runs on the main thread, so this Handler is bound to the main looper and
		// handleMessage runs there.
		locHandler = new GetLocHandler();
		// A single worker thread means queued fetches run in submit order and never overlap.
		executorService = Executors.newSingleThreadExecutor();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendGetLocBroadcast();
			}
		}, 0, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 第1次及每refreshTime次计时取一次位置 */
	private void sendGetLocBroadcast() {
		locCount++;
		// With refreshTime 10, fetches happen on ticks 1, 10, 20, 30 and so on, which is at about
		// 0 s, 9 s and 19 s. refreshTime must be above zero because of the modulo.
		if (locCount == 1 || locCount % refreshTime == 0) {
			executorService.submit(new GetLocThread());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled first so ticks stop feeding the executor. shutdown still lets an
		// already queued fetch finish.
		timer.cancel();
		executorService.shutdown();
		Log.i("onDestroy", "TrackingService->onDestroy");
	}

	class GetLocThread implements Runnable {
		public void run() {
			try {
				getLoc.getDeviceLocData(TrackingService.this, deviceId, timeZone, "Baidu");
				// The message is posted only after a fetch returns without throwing, so a failed
				// fetch sends no broadcast that round.
				locHandler.sendEmptyMessage(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	class GetLocHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				int state = getLoc.returnState();
				// Receivers must register for exactly this action string.
				Intent intent = new Intent("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.Tracking");
				intent.putExtra("state", state);
				// TrackingMod is attached only when state is 0, so receivers must check state
				// before reading it.
				if (state == 0) {
					intent.putExtra("TrackingMod", getLoc.returnTrackingModel());
				}
				sendBroadcast(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
