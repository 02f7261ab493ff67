/*
 * Hosts two tabs that both embed LoginActivity: the first passes LoginType 0 (account) and the
 * second LoginType 1 (number or IMEI). The starting tab follows the "loginType" that LoginActivity
 * saved on the last login attempt. The Back key opens a confirmation dialog instead of closing the
 * screen at once.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

public class LoginTabhostActivity extends TabActivity
{
	/**
	 * Must match the file name used by LoginActivity, or the saved login type is not found.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
    private SharedPreferences sp;
    private Resources res;
    private TabHost tabHost;//Tab
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabhost);
		tabHost = getTabHost();
		res = getResources();	
		
		// Both intents start the same class; only the "LoginType" extra differs, and LoginActivity
		// reads it in onCreate.
		Intent accountInetnt = new Intent(this, LoginActivity.class);
		Intent numberIMEIInetnt = new Intent(this, LoginActivity.class);		
		accountInetnt.putExtra("LoginType", 0);
		numberIMEIInetnt.putExtra("LoginType", 1);
		
		View tab0 = View.inflate(this, R.layout.maintabhost_tab, null);
		((ImageView)tab0.findViewById(R.id.tabImage)).setImageResource(R.drawable.login_user_tab);
		((TextView)tab0.findViewById(R.id.tabDownTxt)).setText(R.string.user);
		TabHost.TabSpec spec0 = tabHost.newTabSpec("LoginByAccountId").setIndicator(tab0).setContent(accountInetnt);
		tabHost.addTab(spec0);
		
		View tab1 = View.inflate(this, R.layout.maintabhost_tab, null);
		((ImageView)tab1.findViewById(R.id.tabImage)).setImageResource(R.drawable.login_phone_tab);
		((TextView)tab1.findViewById(R.id.tabDownTxt)).setText(R.string.imei);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("LoginByNumberIMEI").setIndicator(tab1).setContent(numberIMEIInetnt);
		tabHost.addTab(spec1);
			
		sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A missing key gives 0 and the account tab; any other stored value selects the second
		// tab.
		int loginType = sp.getInt("loginType", 0);
		if(loginType == 0)
		{
			tabHost.setCurrentTab(0);
		}
		else 
		{
			tabHost.setCurrentTab(1);
		}
	}
	
	/*退出对话框*/
	protected void dialog()
	{   
		// Confirm finishes this tab host, which holds both embedded login screens; Cancel only
		// closes the dialog.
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
		// Only key-down opens the dialog, so one Back press shows it once. Returning false without
		// calling super keeps the event from the default Back handling, which would close the
		// screen. Menu and all other keys go to super unchanged.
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
