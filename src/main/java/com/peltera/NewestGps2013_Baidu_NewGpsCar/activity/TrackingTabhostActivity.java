package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * The chosen device's screens as tabs: live position, history, geo-fence and fuel. The device is
 * the one stored in AppData before this screen is opened; each tab has its own title bar.
 */
public class TrackingTabhostActivity extends TabActivity {
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trackingtabhost);
		tabHost = getTabHost();

		// The order of these calls sets the tab indexes; index 0 is live position.
		addTab("NowLocation", R.string.app_nowlocation, NowLocationActivity.class);
		addTab("DeviceHistory", R.string.app_deviceshistory, DeviceHistoryTimePickerActivity.class);
		addTab("GeoFence", R.string.app_geofence, GeoFecneMapSet.class);
		addTab("Oil", R.string.app_oil, OilTabhostActivity.class);

		tabHost.setCurrentTab(0);
	}

	/**
	 * Each tab inflates its own indicator view. The tag is the name by which the tab can be
	 * chosen.
	 */
	private void addTab(String tag, int labelId, Class<?> activity) {
		View tabView = View.inflate(this, R.layout.tabhost_tab, null);
		((TextView) tabView.findViewById(R.id.tabDownTxt)).setText(labelId);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView)
				.setContent(new Intent(this, activity)));
	}
}
