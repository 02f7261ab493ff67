/*
 * Lets the user turn the notification tone on or off. The choice is kept as the boolean "IsOpen"
 * in the "globalvariable" preferences, which defaults to true. MyReceiver reads the same key
 * before it starts the tone service.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.SlipButton;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * 提示音开关界面
 */
public class MusicActivity extends Activity{
	private TextView tittleCenterTxt;
	private ImageView trackingBackBtn;
	private SharedPreferences globalvariablesp;
	private int deviceIDInt;//设备ID
	private boolean musicIsOpen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
		
		globalvariablesp=getSharedPreferences("globalvariable", MODE_PRIVATE);
		
		// A missing key counts as on, the same default MyReceiver uses.
		musicIsOpen=globalvariablesp.getBoolean("IsOpen", true);
		init();
	}
	
	private void init() {
		deviceIDInt=globalvariablesp.getInt("DeviceID", -1);
		
		tittleCenterTxt = (TextView) findViewById(R.id.main_title_textview_center);
		tittleCenterTxt.setText("信息中心");
		tittleCenterTxt.setVisibility(View.VISIBLE);
		
		trackingBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.backbaijiantou);
		trackingBackBtn.setVisibility(View.VISIBLE);
		trackingBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title's left image acts as a back button and closes the screen.
				finish();
			}
		});
		SlipButton slipButton = (SlipButton)findViewById(R.id.SlipButton);
		// Sets the switch to the stored value before the listener is attached.
		if (musicIsOpen) {
			slipButton.setSwitchState(true);
		} else {
			slipButton.setSwitchState(false);
		}
		slipButton.setOnSwitchListener(new SlipButton.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// commit writes synchronously, so the next broadcast MyReceiver handles already
				// sees the new setting.
				globalvariablesp.edit().putBoolean("IsOpen", isSwitchOn).commit();
			}
		});
	}
}
