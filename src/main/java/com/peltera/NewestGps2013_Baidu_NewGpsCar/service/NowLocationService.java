/*
 * The chain starts in onCreate: init sets up a handler thread, then sendGetLocBroadcast posts the
 * first fetch. GetLocThread asks GetLocationDAL for data and queues a message to the same handler.
 * handleMessage reads the state and result from getLoc, looks up the address on success, and
 * broadcasts the NowLocation action. After the first result it starts the 1 s ticker, and each
 * tick calls sendGetLocBroadcast again. getLoc holds the latest result between fetch and handling,
 * and timerIntent is shared by all broadcasts.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetAddressDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetLocationDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches the device location on a worker thread and broadcasts it with an address. The first fetch
 * runs at once; after that, a 1 s ticker triggers a fetch every refreshTime ticks.
 */
public class NowLocationService extends Service {

	/**
	 * Counts calls to sendGetLocBroadcast: the first call from onCreate and then one per tick.
	 */
	private int locCount = 0;
	private Timer timer;
	private AppData appData;
	private Intent timerIntent;
	private int refreshTime;
	private Handler locHandler;
	private GetLocationDAL getLoc;
	private GetAddressDAL getAddress;
	private TrackingModel trackingMod;
	private String timeZone;
	private int state;
	private String Address;
	private String LanguageStr;
	private boolean isOpen = false;//定时器执行标志
	
	private int deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("TimerService", "In");
		init();
		sendGetLocBroadcast();
		
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	
/**
 * 初始化
 */
	private void init(){
		timer=new Timer();
		timerIntent=new Intent();
		// Fetches and their results (with the address lookup) run in turn on this one thread, off
		// the main thread, so no two fetches write getLoc while another result is read.
		HandlerThread locThread = new HandlerThread("NowLocationService");
		locThread.start();
		locHandler = new getLocHandler(locThread.getLooper());
		appData = (AppData) getApplicationContext();
		// Used as a divisor at each tick, so it must be positive.
		refreshTime = appData.getRefreshTime();
		timeZone = appData.getTimeZone();
		deviceId = appData.getDeviceID();
		
		getLoc = new GetLocationDAL();
		getAddress = new GetAddressDAL();
		
		// Maps "zh" to "zh-CN" and "en" to "en-US"; any other language code is passed on as it is.
		LanguageStr = Locale.getDefault().getLanguage();
		if(LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		}
		else if(LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}
	}
	
	/** 发送广播 */
	private void sendGetLocBroadcast(){
		
		// With refreshTime 5, fetches run at counts 1, 5, 10, 15 and so on. Once the ticker
		// starts, that means the 4th tick, then every 5 s.
		locCount++;
		
		if(locCount == 1)
		{
			// Posted rather than run directly, so the network call happens on the handler thread
			// and not on the main thread.
			locHandler.post(new GetLocThread());
		}
		else if(locCount % refreshTime == 0)
		{
			locHandler.post(new GetLocThread());
		}	
	}

	@Override
    public ComponentName startService(Intent service) {
            Log.i("Start", "TimeService->startService");            
        return super.startService(service);
    }
	
	@Override
    public void onDestroy() {
        // The timer is cancelled and the fetch thread ends.
        super.onDestroy();
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
        }
        // Quitting the looper ends the handler thread and drops any fetch or result still queued.
        locHandler.getLooper().quit();
        Log.i("onDestroy", "TimeService->onDestroy");
    }
	
	/**
	 * A Runnable run on the handler thread, not a thread of its own.
	 */
	class GetLocThread implements Runnable{
		public void run() {
			try{
				Log.i("TimerService", "In");
				getLoc.getDeviceLocData(NowLocationService.this, deviceId, timeZone, "Baidu");
				// The message is handled on the same thread after run returns, so getLoc already
				// holds this fetch's result. If the fetch throws, no message is queued and nothing
				// is broadcast for that round.
				locHandler.sendEmptyMessage(0);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	class getLocHandler extends Handler {
		getLocHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			
			Log.i("getLocHandler", "In");
			
			try {
				
				// Only state 0 carries a model and an address; any other value is broadcast alone.
				state = getLoc.returnState();
				if (state == 0) {
					trackingMod = getLoc.returnTrackingModel();

					Log.i("trackingMod","deviceUtcDate:" + trackingMod.deviceUtcDate+ "     latitude:" + trackingMod.latitude
									+ "     longitude:"+ trackingMod.longitude + "     speed:"
									+ trackingMod.speed + "     course:"
									+ trackingMod.course + "     isStop:"
									+ trackingMod.isStop + "     icon:"
									+ trackingMod.icon + "     distance:"
									+ trackingMod.distance);

					// The address lookup is synchronous on this thread, so the broadcast waits for
					// it.
					getAddress.getAddressData(NowLocationService.this,trackingMod.latitude, trackingMod.longitude, LanguageStr);
					Log.i("LanguageStr", LanguageStr);
					Address = getAddress.returnAddress();
					Log.i("Address", Address);
					
					Bundle mbundle = new Bundle();
					mbundle.putSerializable("TrackingMod", trackingMod);
					mbundle.putString("Address", Address);
					// Extras are added to the shared intent and never removed, so each broadcast
					// carries the latest values.
					timerIntent.putExtras(mbundle);
					timerIntent.putExtra("state", state);
					timerIntent.setAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NowLocation");
					sendBroadcast(timerIntent);
				} else {
					// Because the intent is shared, a broadcast with a nonzero state still carries
					// the TrackingMod and Address extras from the last successful round, if there
					// was one.
					timerIntent.putExtra("state", state);
					timerIntent.setAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NowLocation");
					sendBroadcast(timerIntent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			//发送广播，开启定位数据接收定时器
			if (isOpen == false){
				
				// Set before scheduling, so later results do not add more ticker tasks to the
				// timer.
				isOpen = true;
				
				try {
					
					// Ticks run on the Timer's own thread every 1 s after a 1 s delay; each tick
					// only counts and posts work.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							sendGetLocBroadcast();
						}
					}, 1000, 1000);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
