/*
 * Shows one month of fuel-per-100-km data for the device stored in AppData and steps between
 * months. Each button moves the calendar and calls loadMonth, which labels the date button, shows
 * the progress dialog and queues a fetch on a background thread. When the fetch returns it posts
 * an empty message to GetAvgFuelHandler. That handler runs on the main thread and reads the result
 * back from the same AvgFuelDAL.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.AvgFuelDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.AvgFuelModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 月平均油耗：本月每百公里油耗及每天的数值，前后按钮按月切换
 */
public class AvgFuelActivity extends Activity {
	private int deviceIdInt;
	private String timeZoneStr;
	private Calendar calendar;
	private SimpleDateFormat dateFormat;

	private Button dateBtn;
	private TextView avgFuelTxt;
	private LinearLayout chartLayout;
	private ProgressDialog mProgressDialogDownload;

	private CaseData caseData;
	private AvgFuelDAL avgFuelDAL;
	private Handler getAvgFuelHandler;
	private ExecutorService executorService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avgfuel);

		AppData appData = (AppData) getApplicationContext();
		deviceIdInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		caseData = new CaseData();
		avgFuelDAL = new AvgFuelDAL();
		// Created in onCreate, so it is bound to the main thread's looper and handleMessage may
		// update views.
		getAvgFuelHandler = new GetAvgFuelHandler();
		// One worker thread: fetches run one at a time, in the order the buttons were pressed.
		executorService = Executors.newSingleThreadExecutor();
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM");

		mProgressDialogDownload = new ProgressDialog(this);
		mProgressDialogDownload.setMessage(getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setCancelable(true);

		avgFuelTxt = (TextView) findViewById(R.id.avgFuelTxt_content);
		chartLayout = (LinearLayout) findViewById(R.id.avgfuel_chart);
		dateBtn = (Button) findViewById(R.id.avgFuel_dataBtn);
		findViewById(R.id.avgFuel_beforeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add carries into the year, so one step back from January gives December
				// of the year before.
				calendar.add(Calendar.MONTH, -1);
				loadMonth();
			}
		});
		findViewById(R.id.avgFuel_nextBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				loadMonth();
			}
		});
		loadMonth();
	}

	/**
	 * 显示所选月份并从服务器取该月数据
	 */
	private void loadMonth() {
		// Formatted before submitting, so the request uses the month shown at click time even if
		// the calendar moves again.
		final String monthStr = dateFormat.format(calendar.getTime());
		dateBtn.setText(monthStr);
		mProgressDialogDownload.show();
		executorService.submit(new Runnable() {
			public void run() {
				avgFuelDAL.getAvgFuelData(AvgFuelActivity.this, deviceIdInt, monthStr, timeZoneStr);
				getAvgFuelHandler.sendEmptyMessage(0);
			}
		});
	}

	class GetAvgFuelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Old values are cleared first, so an error leaves the screen empty rather than
			// showing the previous month.
			mProgressDialogDownload.dismiss();
			avgFuelTxt.setText("");
			chartLayout.removeAllViews();
			try {
				int state = avgFuelDAL.returnState();
				if (state == 0) {
					AvgFuelModel model = avgFuelDAL.returnAvgFuelModel();
					avgFuelTxt.setText(model.monthAvgFuelStr);
					for (int i = 0; i < model.fuelLvDataList.size(); i++) {
						TextView row = new TextView(AvgFuelActivity.this);
						// Rows are numbered from one with two digits, so the third entry reads
						// "03: " followed by its value.
						row.setText(String.format("%02d: %s", i + 1, model.fuelLvDataList.get(i)));
						chartLayout.addView(row);
					}
				} else {
					// Any non-zero state is turned into text through CaseData under the "state"
					// prefix.
					Toast.makeText(AvgFuelActivity.this, caseData.returnStr(AvgFuelActivity.this, "state", state), 5000).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(AvgFuelActivity.this, R.string.login_not_connect_host, 5000).show();
			}
		}
	}
}
