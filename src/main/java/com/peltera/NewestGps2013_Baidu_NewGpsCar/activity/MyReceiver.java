/*
 * Handles JPush broadcasts. When the tone setting is on, the arrival of a notification starts the
 * service named by the music action. Opening a notification stops that service. When the extra
 * payload's message type is 2, opening it also stores the payload's device id in AppData and opens
 * WarmActivity. Registration, custom message, rich-push and other actions are only logged.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;

public class MyReceiver extends BroadcastReceiver {
	
	/**
	 * Built only when the tone is on; it names the tone service by its action string.
	 */
	Intent music;
	private static final String TAG = "MyReceiver";
	private SharedPreferences globalvariablesp ;
	private boolean musicIsOpen;
	private ResolveData resolveData;
	private AppData appData;
	@Override
	public void onReceive(Context context, Intent intent) {
		// 开启服务
		globalvariablesp=context.getSharedPreferences("globalvariable",Context.MODE_PRIVATE);
		// Same key and default as MusicActivity, so the tone is on until the user turns it off.
		musicIsOpen=globalvariablesp.getBoolean("IsOpen",true);
		if (musicIsOpen) {
			music=new Intent("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NoticeVoiceService");
			// Only a notification arriving starts the tone, not custom messages or other actions.
			if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				context.startService(music);
			}
		}
		resolveData=new ResolveData();
		appData=(AppData) context.getApplicationContext();
		Bundle bundle = intent.getExtras();
		// If the intent carries no extras, bundle is null and each branch below would throw on
		// getString.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			// Registration ids are only logged here and are not stored.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "接收Registration Id : " + regId);
						
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "自定义消息标题: " + bundle.getString(JPushInterface.EXTRA_TITLE));
            Log.i(TAG, "自定义消息内容: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            Log.i(TAG, "自定义消息自定义内容: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            Log.i(TAG, "自定义消息内容类型: " + bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
            Log.i(TAG, "自定义消息富媒体通消息推送下载后的文件路径和文件名: " + bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "通知标题: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			Log.i(TAG, "通知内容: " + bundle.getString(JPushInterface.EXTRA_ALERT));
			Log.i(TAG, "通知自定义内容: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			Log.i(TAG, "通知通知栏的Notification ID: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ID));
			Log.i(TAG, "通知内容类型: " + bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
			Log.i(TAG, "通知富媒体通知推送下载的HTML的文件路径: " + bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH));
			Log.i(TAG, "通知富媒体通知推送下载的图片资源的文件名: " + bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			
			// music is set above when the tone is on: opening the notification stops the tone
			// that its arrival started.
			if (music != null) {
				context.stopService(music);
			}
			Log.i("JPush", "用户点击打开了通知");
			
			Log.i("JPush", "OPENED通知标题: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
	        Log.i("JPush", "OPENED通知内容: " + bundle.getString(JPushInterface.EXTRA_ALERT));
	        Log.i("JPush", "OPENED通知自定义内容: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	        Log.i("JPush", "OPENED通知通知栏的Notification ID: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ID));
	        
			Log.i("Test", "接收内容=" + bundle.getString(JPushInterface.EXTRA_EXTRA));
	        
	        // 报警消息：打开报警界面
	        if (resolveData.returnMessageType(bundle.getString(JPushInterface.EXTRA_EXTRA))==2) {
	        	// The device id is written to AppData before the activity starts, so it is already
	        	// set when WarmActivity opens.
	        	appData.setDeviceID(resolveData.returnDeviceID(bundle.getString(JPushInterface.EXTRA_EXTRA)));	        	
	        	Intent warmIntent=new Intent(context,WarmActivity.class);
		        warmIntent.putExtra("backBtn", 1);
		        warmIntent.putExtra("Type", 1);
		        // Forwards every JPush extra along with the backBtn and Type values.
		        warmIntent.putExtras(bundle);
		        // A receiver's context is not an Activity, so Android requires
		        // FLAG_ACTIVITY_NEW_TASK to start one from here.
		        warmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(warmIntent);
		        // Reports the open to JPush under the message id, but only for these type-2
		        // messages.
		        JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
	        }
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.i(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			// Any other action is logged and otherwise ignored.
			Log.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds one line per key; the notification id is read as an int and every other value as a
	 * string.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
