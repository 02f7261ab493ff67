/*
 * Shows one month of fuel cost, total and daily-average distance, and a per-day list for the
 * device in AppData, with buttons to step months. Month changes go through loadMonth. It labels
 * the button, shows the dialog and queues a TotalFuelDAL fetch on one background thread. The fetch
 * then posts to GetTotalFuelHandler, which runs on the main thread and reads the result from the
 * same DAL.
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

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.TotalFuelDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TotalFuelModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 月油耗：每天的油耗，月总里程、日均里程及油费，前后按钮按月切换
 */
public class TotalFuelActivity extends Activity {
	private int deviceIdInt;
	private String timeZoneStr;
	private Calendar calendar;
	private SimpleDateFormat dateFormat;

	private Button dateBtn;
	private TextView fuelCostsTxt;
	private TextView monthDistanceTxt;
	private TextView dayAvgDistanceTxt;
	private LinearLayout chartLayout;
	private ProgressDialog mProgressDialogDownload;

	private CaseData caseData;
	private TotalFuelDAL totalFuelDAL;
	/**
	 * Made in onCreate on the main thread, so its messages are handled there and may touch views.
	 */
	private Handler getTotalFuelHandler;
	/**
	 * Single worker thread; queued month fetches run in the order they were submitted.
	 */
	private ExecutorService executorService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.totalfuel);

		AppData appData = (AppData) getApplicationContext();
		deviceIdInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		caseData = new CaseData();
		totalFuelDAL = new TotalFuelDAL();
		getTotalFuelHandler = new GetTotalFuelHandler();
		executorService = Executors.newSingleThreadExecutor();
		calendar = Calendar.getInstance();
		// Year-month text used both as the date button label and as the month passed to
		// TotalFuelDAL.
		dateFormat = new SimpleDateFormat("yyyy-MM");

		mProgressDialogDownload = new ProgressDialog(this);
		mProgressDialogDownload.setMessage(getText(R.string.app_dialog_downloading));
		// Cancelling only hides the dialog; the queued fetch still runs and its handler still
		// fills the screen.
		mProgressDialogDownload.setCancelable(true);

		fuelCostsTxt = (TextView) findViewById(R.id.totalFuel_monthFuelTxt_content);
		monthDistanceTxt = (TextView) findViewById(R.id.distance_monthDistanceTxt);
		dayAvgDistanceTxt = (TextView) findViewById(R.id.distance_dayAvgDistanceTxt);
		chartLayout = (LinearLayout) findViewById(R.id.totalfuel_chart);
		dateBtn = (Button) findViewById(R.id.totalFuel_dataBtn);
		findViewById(R.id.totalFuel_beforeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add carries into the year, so one month back from January becomes
				// December of the year before.
				calendar.add(Calendar.MONTH, -1);
				loadMonth();
			}
		});
		findViewById(R.id.totalFuel_nextBtn).setOnClickListener(new View.OnClickListener() {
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
		// Kept as a final local so the task sends this month even if the calendar moves again
		// before it runs.
		final String monthStr = dateFormat.format(calendar.getTime());
		dateBtn.setText(monthStr);
		mProgressDialogDownload.show();
		executorService.submit(new Runnable() {
			public void run() {
				totalFuelDAL.getTotalFuelData(TotalFuelActivity.this, deviceIdInt, monthStr, timeZoneStr);
				// The message carries no data; the handler reads the outcome from totalFuelDAL.
				getTotalFuelHandler.sendEmptyMessage(0);
			}
		});
	}

	class GetTotalFuelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialogDownload.dismiss();
			// Every field is emptied first, so an error shows nothing left over from the previous
			// month.
			fuelCostsTxt.setText("");
			monthDistanceTxt.setText("");
			dayAvgDistanceTxt.setText("");
			chartLayout.removeAllViews();
			try {
				int state = totalFuelDAL.returnState();
				// Only state 0 fills the screen; every other value goes to the toast below.
				if (state == 0) {
					TotalFuelModel model = totalFuelDAL.returnTotalFuelModel();
					fuelCostsTxt.setText(model.monthFuelCostsStr);
					monthDistanceTxt.setText(model.monthTotalDistanceStr);
					dayAvgDistanceTxt.setText(model.dayAvgDistanceStr);
					for (int i = 0; i < model.totalFuelLvDataList.size(); i++) {
						TextView row = new TextView(TotalFuelActivity.this);
						// The one-based index gets two digits, so i = 9 gives "10: " followed by
						// the entry.
						row.setText(String.format("%02d: %s", i + 1, model.totalFuelLvDataList.get(i)));
						chartLayout.addView(row);
					}
				} else {
					Toast.makeText(TotalFuelActivity.this, caseData.returnStr(TotalFuelActivity.this, "state", state), 5000).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(TotalFuelActivity.this, R.string.login_not_connect_host, 5000).show();
			}
		}
	}
}
