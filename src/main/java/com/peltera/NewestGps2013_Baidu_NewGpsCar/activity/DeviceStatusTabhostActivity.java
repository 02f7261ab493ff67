/*
 * Hosts three tabs, all running HomeActivity, that differ only in a StatusType extra: 0 for all
 * devices, 1 for online, 2 for offline. A broadcast receiver listens for a title-refresh action
 * and rewrites each tab label with the count carried in the intent. The title bar's left button
 * opens SearchActivity, and the right button sends a refresh broadcast under a different action
 * string.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

public class DeviceStatusTabhostActivity extends TabActivity
{
	private TabHost tabHost;
	/**
	 * The label TextViews inside the custom tab indicators; the receiver rewrites them with
	 * counts.
	 */
	private TextView allText,outlineText,onlineText;
	private RefreshReceiver refreshReceiver;
	/**
	 * The last counts received. They are only used to build labels and log output.
	 */
	private int all,online,outline;
	private Resources res;
	private ImageView refreshBtn,selectBtn;
	private TextView deviceListTittleTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicestatustabhost);	
		refreshReceiver=new RefreshReceiver();
		//注册刷新标题的广播接收器
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle");
		// Registered in onCreate and unregistered in onDestroy, so count updates only arrive while
		// this activity exists.
		registerReceiver(refreshReceiver, intentFilter);		
		//得到TabHost对象    
		tabHost=this.getTabHost();
		res=getResources();
		//建立关联此TAB的Intent
		Intent allInetnt = new Intent(this,HomeActivity.class);
		Intent onLineInetnt = new Intent(this,HomeActivity.class);
		Intent offLineInetnt = new Intent(this,HomeActivity.class);
		// HomeActivity receives StatusType to tell the three tabs apart, since all three intents
		// target the same class.
		allInetnt.putExtra("StatusType", 0);
		onLineInetnt.putExtra("StatusType", 1);
		offLineInetnt.putExtra("StatusType", 2);
		//分别为各TabSpec设置自定义指示器 

		//全部
		View tab0=View.inflate(this, R.layout.statustabhost_tab, null);
		allText=(TextView)tab0.findViewById(R.id.statustabText);
		allText.setText(R.string.app_all);
		// The tag strings name the tabs. The custom indicator view replaces the default label.
		TabHost.TabSpec spec0 = tabHost.newTabSpec("all").setIndicator(tab0).setContent(allInetnt);
	    tabHost.addTab(spec0);
		//在线
	    View tab1=View.inflate(this, R.layout.statustabhost_tab, null);
		onlineText=(TextView)tab1.findViewById(R.id.statustabText);
		onlineText.setText(R.string.app_online);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("online").setIndicator(tab1).setContent(onLineInetnt);
	    tabHost.addTab(spec1);
  		//离线
	    View tab2=View.inflate(this, R.layout.statustabhost_tab, null);
		outlineText=(TextView)tab2.findViewById(R.id.statustabText);
		outlineText.setText(R.string.app_offline);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("offline").setIndicator(tab2).setContent(offLineInetnt);
	    tabHost.addTab(spec2);
  		
		// 设置初始显示的页面
		tabHost.setCurrentTab(0);
		//显示标题中的两个导航按钮
		selectBtn=(ImageView)findViewById(R.id.main_title_button_left);
		selectBtn.setVisibility(ImageView.VISIBLE);
		selectBtn.setImageResource(R.drawable.search_btn);
		
		refreshBtn=(ImageView)findViewById(R.id.main_title_button_right);
		refreshBtn.setVisibility(ImageView.VISIBLE);
		refreshBtn.setImageResource(R.drawable.refresh_btn);
		
		deviceListTittleTxt=(TextView)findViewById(R.id.main_title_textview_center);
		deviceListTittleTxt.setVisibility(TextView.VISIBLE);
		deviceListTittleTxt.setText(R.string.app_devicelistTittle);
		
		selectBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent searchIntent;
				searchIntent = new Intent(DeviceStatusTabhostActivity.this, SearchActivity.class);
				startActivity(searchIntent);}});
		
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				Intent refreshIntent = new Intent();
				// This action string differs from the one the receiver listens for, so this
				// activity's receiver does not pick up this broadcast.
				refreshIntent.setAction("com.peltera.NewGps2013_android_Baidu_OBD.activity.action.RefresHome");
				sendBroadcast(refreshIntent);
			}});}	

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate and releases the receiver.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	public class RefreshReceiver extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this one action.
			if(intent.getAction().equals("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle"))
			{
				// Bundle.getInt returns 0 for a missing key, so an absent count is shown as [0].
				all=intent.getExtras().getInt("all");
				online=intent.getExtras().getInt("online");
				outline=intent.getExtras().getInt("outline");
				// Each label becomes its base string followed by the count in brackets; for
				// example, 12 devices in total shows the all label followed by [12].
				allText.setText(new StringBuilder(res.getText(R.string.app_all)).append("["+
						String.valueOf(all)+"]").toString());
				onlineText.setText(new StringBuilder(res.getText(R.string.app_online)).append("["+
						String.valueOf(online)+"]").toString());
				outlineText.setText(new StringBuilder(res.getText(R.string.app_offline)).append("["+
						String.valueOf(outline)+"]").toString());
				Log.i("DeviceStatusTabhostActivityRefreshReceiver","all="+all+
				"  online="+online+"  outline"+outline);}}}
	}
