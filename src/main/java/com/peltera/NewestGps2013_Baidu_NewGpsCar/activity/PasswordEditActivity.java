/*
 * Shows a password-change form whose title bar is the shared main_title layout, with a back button
 * on the left and a save button on the right. Back closes the screen. Save reads the old, new and
 * confirmation fields and shows a warning toast when the new and confirmation entries differ.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

public class PasswordEditActivity extends Activity {
	private TextView textview_title;
	private Button button_Save,button_Back;
	private EditText editTextPwdOld,editTextPwdNew,editTextPwdConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_CUSTOM_TITLE is requested before setContentView, and setFeatureInt comes after
		// it, so the title views exist when initView looks them up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.passwordedit);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.main_title);
		
		initView();
		
		button_Back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button_Save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwdOld=editTextPwdOld.getText().toString();
				String pwdNew=editTextPwdNew.getText().toString();
				String pwdConfirm=editTextPwdConfirm.getText().toString();
				// String.equals compares exact text, so case and spaces count; two empty fields
				// count as matching and raise no toast.
				if(!pwdNew.equals(pwdConfirm)){
					Toast.makeText(PasswordEditActivity.this, R.string.password_Inconsistent, 3000).show();
				}
			}
		});
	}
	
	/**
	 * Reuses the title layout's left and right buttons as back and save, setting their labels and
	 * making them visible.
	 */
	private void initView() {
		textview_title=(TextView) findViewById(R.id.main_title_textview_center);
		textview_title.setText(R.string.password_edit);
		textview_title.setVisibility(View.VISIBLE);
		
		button_Back=(Button) findViewById(R.id.main_title_button_left);
		button_Back.setText(R.string.app_back);
		button_Back.setVisibility(View.VISIBLE);
		
		button_Save=(Button) findViewById(R.id.main_title_button_right);
		button_Save.setText(R.string.password_save);
		button_Save.setVisibility(View.VISIBLE);
		
		editTextPwdOld=(EditText) findViewById(R.id.password_old_edittext);
		editTextPwdNew=(EditText) findViewById(R.id.password_new_edittext);
		editTextPwdConfirm=(EditText) findViewById(R.id.password_confirm_edittext);
	}
}
