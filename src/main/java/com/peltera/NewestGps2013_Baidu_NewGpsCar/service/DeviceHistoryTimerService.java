/*
 * A started service that, once created, sends a broadcast with a fixed action on a timer. The
 * first broadcast goes out after 1 s, then one every 850 ms times the speed grade read from
 * AppData. The service does no fetching itself, so receivers of that action do the work. onDestroy
 * cancels the timer.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceHistoryTimerService extends Service {

	private Timer timer;
	private Intent timerIntent;
	private int speedGrade;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("TimerService", "In");
		init();
		
		try{
			
			// The period scales with speedGrade: a grade of 2 gives 1700 ms. A grade of zero or
			// less makes Timer.schedule throw, which is caught below, so no broadcasts are sent.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					sendGetHistoryBroadcast();
				}
			}, 1000, 850*speedGrade);
		
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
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
		// One Intent is reused for every broadcast, and only its action is set.
		timerIntent=new Intent();
		
		// The cast requires the application class to be AppData.
		AppData appData = (AppData) getApplicationContext();
		speedGrade = appData.getSpeedGrade();
	}

	/** 发送广播 */
	private void sendGetHistoryBroadcast() {
		
		timerIntent.setAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.DeviceHistory");
		sendBroadcast(timerIntent);
    }

	@Override
    public ComponentName startService(Intent service) {
            Log.i("Start", "TimeService->startService");            
        return super.startService(service);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run safely after the timer has already been cancelled.
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
        }
        Log.i("onDestroy", "TimeService->onDestroy");
    }
}
