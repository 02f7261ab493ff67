/*
 * Lets the user enter the server address and keeps it in the MY_GPS_UserInfo preferences under the
 * key "url". Every onResume reloads the stored value into the field, replacing any unsaved text.
 * Save trims the input, hands it to AppData.setHost, writes it to preferences and closes the
 * screen. Cancel closes without writing anything.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

public class SettingActivity extends Activity {

	private Context context;
	private Resources res;
	private SharedPreferences sp;
	private AppData appData;
	private final String PREFS_NAME = "MY_GPS_UserInfo";

	private EditText urlEdit;
	private String urlStr;
	private Button settingCancelBtn, settingSaveBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinglayout);

		context = this;
		res = context.getResources();
		appData = (AppData) getApplicationContext();

		urlEdit = (EditText) findViewById(R.id.setting_ip);
		urlEdit.setHint(R.string.loginIP);

		settingSaveBtn = (Button) findViewById(R.id.setting_btn_save);
		settingSaveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in the field so SaveUserData writes the same trimmed text that was given to
				// AppData.
				urlStr = urlEdit.getText().toString().trim();
				appData.setHost(urlStr);
				SaveUserData();
				SettingActivity.this.finish();
			}

		});

		settingCancelBtn = (Button) findViewById(R.id.setting_btn_cancel);
		settingCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}

		});
	}

	private void LoadUserData() {
		try {
			sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String urlStr = sp.getString("url", "");

			// Any error is printed and leaves the field as it was.
			urlEdit.setText(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SaveUserData() {
		try {
			sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// commit writes synchronously before the activity finishes; a failure here is only
			// printed, while AppData already holds the new host.
			sp.edit().putString("url", urlStr).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// urlEdit is assigned in onCreate, which runs before the first onResume.
		LoadUserData();
		super.onResume();
	}
}
