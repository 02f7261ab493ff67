/*
 * Main screen opened after a successful login. It first registers push for the logged-in user with
 * AppData, then builds four tabs, each an embedded activity: device status, map, warnings and
 * more. It starts on the first tab. Back asks for confirmation before closing, in the same way as
 * the login tab host.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

public class MainTabhostActivity extends TabActivity
{
	private TabHost tabHost;//Tab
	private Resources res;
	private AppData appData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabhost);
		
		appData = (AppData) getApplicationContext();
		try
		{
			// Uses the user ID that LoginActivity stored in AppData. After a device login only the
			// device fields were set there, so this call gets whatever user ID AppData already
			// holds. A failure here is only logged, so the tabs are still built.
			appData.initJPush(appData.getUserID());
		}
		catch(Exception e)
		{			
			e.printStackTrace();
		}
		
		tabHost = getTabHost();
		res = getResources();		
						
		View tab0 = View.inflate(this, R.layout.maintabhost_tab, null);
		((ImageView)tab0.findViewById(R.id.tabImage)).setImageResource(R.drawable.home_tab);
		((TextView)tab0.findViewById(R.id.tabDownTxt)).setText(R.string.app_home);
		// The string tags only name the tabs. The order of the addTab calls fixes the indices 0 to
		// 3 that setCurrentTab uses.
		TabHost.TabSpec spec0 = tabHost.newTabSpec("home")
				.setIndicator(tab0)
				.setContent(new Intent(this, DeviceStatusTabhostActivity.class));
		tabHost.addTab(spec0);
			
		View tab1 = View.inflate(this, R.layout.maintabhost_tab, null);
		((ImageView)tab1.findViewById(R.id.tabImage)).setImageResource(R.drawable.carsmonitor_tab);
		((TextView)tab1.findViewById(R.id.tabDownTxt)).setText(R.string.app_map);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("map").setIndicator(tab1)
				.setContent(new Intent(this, MapLocationActivity.class));
		tabHost.addTab(spec1);
			
		View tab2 = View.inflate(this, R.layout.maintabhost_tab, null);
		((ImageView)tab2.findViewById(R.id.tabImage)).setImageResource(R.drawable.warn_tab);
		((TextView)tab2.findViewById(R.id.tabDownTxt)).setText(R.string.app_warning);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("warm").setIndicator(tab2)
				.setContent(new Intent(this, WarmActivity.class));
		tabHost.addTab(spec2);
			
		View tab3 = View.inflate(this, R.layout.maintabhost_tab, null);
		((ImageView)tab3.findViewById(R.id.tabImage)).setImageResource(R.drawable.more_tab);
		((TextView)tab3.findViewById(R.id.tabDownTxt)).setText(R.string.app_more);
		TabHost.TabSpec spec3 = tabHost.newTabSpec("more").setIndicator(tab3)
			.setContent(new Intent(this, MoreActivity.class));
		tabHost.addTab(spec3);
		
		// Index 0 is the device status tab added first.
		tabHost.setCurrentTab(0);                
	}
	
	
	/*退出对话框*/
	protected void dialog()
	{   
		// Confirm finishes this host and, with it, every embedded tab activity; Cancel only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		builder.setMessage((String) res.getText(R.string.app_suretoexit));		
		builder.setTitle((String) res.getText(R.string.app_prompt));       
		builder.setPositiveButton((String) res.getText(R.string.app_confirm), new DialogInterface.OnClickListener() 
		{           
			public void onClick(DialogInterface dialog, int which)
			{               
				dialog.dismiss();   
				finish();    
			}           
		});       
		builder.setNegativeButton((String) res.getText(R.string.app_cancel), new DialogInterface.OnClickListener() 
		{           
			public void onClick(DialogInterface dialog, int which)
			{               
				dialog.dismiss();
			}          
		});        
		builder.create().show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back on key-down opens the exit dialog and returns false without calling super, so the
		// default handling never closes the screen directly. Menu and all other keys reach super
		// unchanged.
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			switch (event.getKeyCode())
			{	
				/*按下退出键*/
				case KeyEvent.KEYCODE_BACK:
				{   
					dialog();
					return false;
				}
				/*暂未处理*/
				case KeyEvent.KEYCODE_MENU:
				{              
					break;
				}   
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
