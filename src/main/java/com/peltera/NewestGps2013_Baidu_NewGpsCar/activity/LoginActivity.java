/*
 * Shows a login form in one of two modes, chosen by the "LoginType" intent extra: 0 logs in by
 * user account and 1 by device number or IMEI. On start it restores the server host and any
 * remembered credentials from private preferences. The login button saves or blanks the
 * credentials for the active mode, submits LoginThread to a pool thread and shows a spinner.
 * LoginThread calls LoginDAL.getLoginData and posts an empty message; LoginHandler then reads the
 * result from the same LoginDAL on the main thread, fills the shared AppData and opens
 * MainTabhostActivity on success. accountStr, passwordStr and loginType are written on the main
 * thread before the task is submitted, and the worker reads them.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.LoginDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceInfoModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserInfoModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.Check;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.UpdateManager;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends Activity 
{
	/**
	 * Preference file shared with LoginTabhostActivity, which reads the "loginType" saved here to
	 * pick its starting tab.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	private final String savePath = "/sdcard/NewGPS2013_android_Baidu/";
	private final String saveFileName = savePath + "NewGPS2013_android_Baidu.apk";
	private static int THREADPOOL_SIZE = 5;
	private ExecutorService executorService;//定义一个线程池
	private Handler checkVersionHandler;
	private Handler loginHandler;
	private CheckBox loginRemember;//记住密码
	private EditText account;//用户名
	private EditText password;//密码
	private Button loginBtn;//登录
	private Button settingBtn;//设置
	private LoginDAL loginDal;
	private UserInfoModel userInfo;
	private DeviceInfoModel deviceInfo;
	private ProgressDialog mProgressDialogSend;
	private ProgressDialog mProgressDialogCheck;
	private CaseData caseState;
	private SharedPreferences sp;
	private String accountStr;
	private String passwordStr;
	private boolean isChecked;
	private boolean isAuto;
	private Intent intent;
	private AppData appData;//保存全局数据
	private String toastStr;
	private Resources res;
	private int versionNumber;
	private int state;//状态
	/**
	 * Taken from the intent extra in onCreate. It selects the hint texts, the preference keys, and
	 * the model that LoginHandler reads after a success. For any other value every branch is
	 * skipped, so nothing is prefilled or saved, but the login task is still submitted.
	 */
	private int loginType = 0;//登录类型，0->Account，1->NumberIMEI；
	
	@Override
	protected void onResume() 
	{
	   super.onResume();
	   // Reports resume and pause to the push library; onPause makes the matching call.
	   JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() 
	{
	   super.onPause();
	   JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() 
	{
	   // shutdown only refuses new tasks; a login already submitted still runs to the end.
	   executorService.shutdown();
	   super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginlayout);
		// The application object is the shared AppData that carries the host, login type and IDs
		// on to the main screens.
		appData = (AppData) getApplicationContext();
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
        checkVersionHandler = new CheckVersionHandler();
        res = getResources();
		// Defaults to 0 (account login) when the extra is absent.
		loginType = getIntent().getIntExtra("LoginType", 0);
		loginDal = new LoginDAL();
		loginHandler = new LoginHandler();
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		loginRemember = (CheckBox) findViewById(R.id.login_checkbox_remember);		
		
		if(loginType == 0)
		{
			account.setHint(R.string.loginByAccount);
			password.setHint(R.string.loginPassword);
			loginRemember.setText(R.string.login_remember_account);
		}
		else if(loginType == 1)
		{
			account.setHint(R.string.loginByNumberIMEI);
			password.setHint(R.string.loginPassword);
			loginRemember.setText(R.string.login_remember_numberIMEI);
		}		
		
		// Runs after the three views are bound, because it writes into them.
		LoadUserData(loginType);
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		loginBtn.setText(R.string.app_login);
		loginBtn.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				// When Check.isConnecting is false the click does nothing visible. Exceptions from
				// reading the fields or saving preferences are only logged.
				try
				{
					//判断网络
					if(Check.isConnecting(LoginActivity.this))
					{
						accountStr = account.getText().toString().trim();
						passwordStr = password.getText().toString().trim();
						// Both fields must be non-empty after trimming, so a password of spaces
						// counts as empty; in that case nothing is saved or sent.
						if (accountStr.equals("") || passwordStr.equals(""))
						{
							Toast.makeText(LoginActivity.this, R.string.warming_account_password_null, 5000).show();
						}
						else
						{
							sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
							isChecked = loginRemember.isChecked();
							// The unchecked branch blanks the credentials of this mode only.
							// "isSave" is a single key shared by both modes, so unchecking it here
							// also stops LoadUserData from prefilling the other mode. Both
							// branches store "loginType", so the tab screen reopens this mode next
							// time.
							if (!isChecked)
							{
								if(loginType == 0)
								{
									sp.edit().putString("userAccount", "").putString("userPassword_Account", "").putBoolean("isSave", isChecked)
									.putBoolean("isAuto", isAuto).putInt("loginType", 0).commit();
									
								}
								else if(loginType == 1)
								{
									sp.edit().putString("userNumberIMEI", "").putString("userPassword_NumberIMEI", "").putBoolean("isSave", isChecked)
									.putBoolean("isAuto", isAuto).putInt("loginType", 1).commit();
								}
							}
							else
							{
								if(loginType == 0)
								{
									sp.edit().putString("userAccount", accountStr).putString("userPassword_Account", passwordStr).putBoolean("isSave", isChecked)
									.putBoolean("isAuto", isAuto).putInt("loginType", 0).commit();
								}
								else if(loginType == 1)
								{
									sp.edit().putString("userNumberIMEI", accountStr).putString("userPassword_NumberIMEI", passwordStr).putBoolean("isSave", isChecked)
									.putBoolean("isAuto", isAuto).putInt("loginType", 1).commit();
								}
							}
							// The task is submitted before the dialog exists. This still works
							// because loginHandler was created on the main thread, so its message
							// is handled only after this click handler returns and the dialog is
							// assigned.
							executorService.submit(new LoginThread());//调用线程池
							mProgressDialogSend = new ProgressDialog(LoginActivity.this);
							mProgressDialogSend.setMessage((String) res.getText(R.string.app_dialog_logining));
							// Cancelling hides the spinner but leaves the pool task running;
							// LoginHandler still acts on the result.
							mProgressDialogSend.setCancelable(true);
							mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgressDialogSend.show();
						}						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
		});
		
		settingBtn = (Button) findViewById(R.id.login_btn_setting);
		settingBtn.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick(View v)//点击设置按钮跳转到设置页面
			{
				intent = new Intent();
				intent.setClass(LoginActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	private String getVersionName() throws Exception 
	{
	    //获取packagemanager的实例
	    PackageManager packageManager = getPackageManager();
	    //getPackageName()是当前应用的包名
	    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
	     return packInfo.versionName;
	}
	
	/**
	 * Always copies the "url" preference into AppData as the host. Only when "isSave" is true does
	 * it fill both fields from the keys of the given mode and tick the box. The fields are filled
	 * if either stored value is non-empty; for example, a saved account with a blank password
	 * fills the account and leaves the password blank.
	 */
	private void LoadUserData(int loginTypeInt)
    {
		if(loginTypeInt == 0)
		{
			try
			{
				sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				String urlStr = sp.getString("url", "");
				appData.setHost(urlStr);
				if (sp.getBoolean("isSave", false))
				{
					String userName = sp.getString("userAccount", "");
					String userPassword = sp.getString("userPassword_Account", "");					
					if (!"".equals(userName) || !"".equals(userPassword))
					{
						account.setText(userName);
						password.setText(userPassword);
						loginRemember.setChecked(true);
					}
				}
            }
			catch (Exception e) 
            {
				e.printStackTrace();
            }
		}
		else if(loginTypeInt == 1)
		{
			try
			{
				sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				String urlStr = sp.getString("url", "");
				appData.setHost(urlStr);
				if (sp.getBoolean("isSave", false))
				{
					String userName = sp.getString("userNumberIMEI", "");
					String userPassword = sp.getString("userPassword_NumberIMEI", "");					
					if (!"".equals(userName) || !"".equals(userPassword))
					{
						account.setText(userName);
						password.setText(userPassword);
						loginRemember.setChecked(true);
					}
				}
            }
			catch (Exception e) 
            {
				e.printStackTrace();
            }
		}		
    }
	
	//删除已下载的安装包
	private void deleteApk()
	{
		try
		{
			File file = new File(saveFileName);
			if (file.exists())
			{
				if (file.isFile())
				{
					file.delete();
				}
			}
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	class CheckVersionHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{					
			deleteApk();//删除已下载的安装包
			mProgressDialogCheck.dismiss();
		}		
	}
	
	//检查新版本Thread
	class CheckVersionThread implements Runnable
	{
		@Override
		public void run() 
		{
			Looper.prepare();//在调用Toast时添加
			try
			{
				UpdateManager update = new UpdateManager(LoginActivity.this);
				update.checkUpdate(versionNumber);
				//更新主界面UI
				Message msg = checkVersionHandler.obtainMessage();
				//发送消息
				checkVersionHandler.sendMessage(msg);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				mProgressDialogCheck.dismiss();
			}
			Looper.loop();//使用Toast时需添加
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there. Each message marks one
	 * finished call to getLoginData.
	 */
	class LoginHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{	
		    try
		    {
		    	Log.i("LoginThread loginDal.returnState", "In");
		    	// The message carries no data, so the outcome is read back from the shared
		    	// loginDal that the worker just filled.
		    	state = loginDal.returnState();
		    	Log.i("LoginThread loginDal.returnState", "Out");
				mProgressDialogSend.dismiss();
				Log.i("state", state + "");
				// State 0 means success. CaseData turns any other state into a localized message
				// under the "state" key.
				if (state == 0)//登录成功
				{
					// The login type is stored first so later screens know whether the user fields
					// or the device fields of AppData were filled.
					appData.setLoginType(loginType);
					if(loginType == 0)//根据用户账号登录
					{
						userInfo = loginDal.returnUserModel();
				        appData.setUserID(userInfo.userID);		
				        appData.setTimeZone(userInfo.timeZone);
					}
					else if(loginType == 1)//根据设备Number/IMEI登录
					{
						deviceInfo = loginDal.returnDeviceModel();
						appData.setDeviceID(deviceInfo.deviceID);
						appData.setTimeZone(deviceInfo.timeZone);
						appData.setDeviceName(deviceInfo.deviceName);
					}
				    intent = new Intent();
				    intent.setClass(LoginActivity.this, MainTabhostActivity.class);
				    startActivity(intent);
				    finish();
				}
				else
				{
					caseState = new CaseData();
					toastStr = caseState.returnStr(LoginActivity.this, "state", state);
					Toast.makeText(LoginActivity.this, toastStr, Toast.LENGTH_LONG).show();
				}
			}
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    	Toast.makeText(LoginActivity.this, res.getString(R.string.login_not_connect_host), 5000).show();
		    	mProgressDialogSend.dismiss();
			}
		}		
	}
			
	//登录操作 Thread
	class LoginThread implements Runnable
	{
		@Override
		public void run() 
		{		
			try
			{								
				loginDal.getLoginData(LoginActivity.this, accountStr, passwordStr, loginType);				
				Message msg = loginHandler.obtainMessage();
				loginHandler.sendMessage(msg);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}										
		}
	}
}
