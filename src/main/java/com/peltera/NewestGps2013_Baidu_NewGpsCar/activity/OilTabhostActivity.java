/*
 * Hosts three fuel statistics screens as tabs under a custom title bar with a back arrow. Each tab
 * gets its own indicator view and runs a separate activity through an Intent: average fuel, total
 * fuel and monthly statistics. All three indicators are inflated from one shared tab layout, each
 * with a different label. init must run after the content view is set, since it looks up the title
 * views. It must also run before the back button's listener is attached, since it assigns backBtn.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

public class OilTabhostActivity extends TabActivity {
	private TabHost tabHost;

	private TextView tittleText;
	private ImageView backBtn;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oiltabhost);

		tabHost = getTabHost();
		context = this;

		init();

		View avgFuelView = View.inflate(context, R.layout.oiltabhost_tab, null);
		((TextView) avgFuelView.findViewById(R.id.tabDownTxt))
				.setText(R.string.oil_avgFuel);
		// The tag string identifies the tab inside the TabHost; the visible label is the text set
		// on the inflated indicator view.
		TabSpec tabSpec = tabHost
				.newTabSpec("Tracking")
				.setIndicator(avgFuelView)
				.setContent(new Intent(this, AvgFuelActivity.class));
		tabHost.addTab(tabSpec);

		View totalFuelView = View
				.inflate(context, R.layout.oiltabhost_tab, null);
		((TextView) totalFuelView.findViewById(R.id.tabDownTxt))
				.setText(R.string.oil_totalFuel);
		tabSpec = tabHost
				.newTabSpec("Devicehistory")
				.setIndicator(totalFuelView)
				.setContent(new Intent(this, TotalFuelActivity.class));
		tabHost.addTab(tabSpec);

		View monthFuelView = View
				.inflate(context, R.layout.oiltabhost_tab, null);
		((TextView) monthFuelView.findViewById(R.id.tabDownTxt))
				.setText(R.string.oil_monthFuel);
		tabSpec = tabHost
				.newTabSpec("Diagnostic")
				.setIndicator(monthFuelView)
				.setContent(new Intent(this, MonthStatisActivity.class));
		tabHost.addTab(tabSpec);

		// Index 0 is the first tab added, the average fuel one.
		tabHost.setCurrentTab(0);

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		tittleText = (TextView) findViewById(R.id.main_title_textview_center);
		tittleText.setText(R.string.app_oil);
		tittleText.setVisibility(View.VISIBLE);

		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setImageResource(R.drawable.back_btn);
		backBtn.setVisibility(View.VISIBLE);

	}
}
