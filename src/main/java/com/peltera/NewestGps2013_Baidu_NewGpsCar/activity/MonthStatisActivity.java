/*
 * Shows a vehicle's monthly statistics (average speed, total distance, total time, fuel level and
 * fuel costs) for one month at a time, where the month is the "yyyy-MM" string in dateStr. The
 * first load, the previous and next buttons and the date picker all follow the same path. Each one
 * sets dateStr, submits getMonthStatisThread to the thread pool and shows the progress dialog. The
 * worker has MonthStatisDAL fetch the data, then posts an empty message to GetMonthStatisHandler.
 * On success the handler inserts or updates the SQLite row for the user, device and month, reads
 * that row back and fills the views. The handler files the result under whatever dateStr holds
 * when it runs.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.MonthStatisDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.MonthStatisSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.MonthStatisModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.MDatePickerDialog;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 月统计信息
 */
public class MonthStatisActivity extends Activity {
	private Context context;

	private int deviceIdInt;

	/**
	 * Result code read from monthStatisDAL after a fetch: 0 means success, and any other value is
	 * turned into a message by caseData.
	 */
	private int state;
	private int typeInt;
	/**
	 * Device id followed by login type, which together with the device id and month keys the
	 * stored rows; see onCreate.
	 */
	private String userStr;
	/**
	 * Month shown, as "yyyy-MM"; written on the UI thread and read by the worker and the handler.
	 */
	private String dateStr;
	private String timeZoneStr;
	private String toastStr;

	private TextView monthStatis_AvgSpeedTxt;
	private TextView monthStatis_TotalDistanceTxt;
	private TextView monthStatis_TotalTimeTxt;
	private TextView monthStatis_MonthFuelLvTxt;
	private TextView monthStatis_MonthFuelCosts;

	// 日期按钮
	private Button beforeBtn;
	private Button dateBtn;
	private Button nextBtn;

	private CaseData caseData;
	private AppData appData;
	private MonthStatisDAL monthStatisDAL;
	private MonthStatisSQLiteDAL monthStatisSQLiteDAL;
	private MonthStatisModel monthStatisModel;

	// 时间
	private Calendar calendar;
	private MDatePickerDialog mDatePickerDialog;
	private SimpleDateFormat dateFormat;

	// 线程
	private ExecutorService executorService;

	/**
	 * Built in onCreate on the UI thread, so handleMessage runs there and may touch the views.
	 */
	private Handler getMonthStatisHandler;

	private Resources res;
	private ProgressDialog mProgressDialogDownload;

	// 取得月统计信息
	class GetMonthStatisHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.i("GetMonthStatisHandler", "In");

			try {
				// The message carries no data; the outcome of the fetch is read back from
				// monthStatisDAL.
				state = monthStatisDAL.returnState();

				if (state == 0) {
					monthStatisModel = monthStatisDAL.returnMonthStatisModel();

					// A count of 0 from selMonthStatisByIDRInt leads to an insert; any other value
					// updates the stored row for this user, device and month.
					if (monthStatisSQLiteDAL.selMonthStatisByIDRInt(context,
							userStr, deviceIdInt, dateStr) == 0) {
						monthStatisSQLiteDAL.addMonthStatis(context,
								monthStatisModel, userStr, deviceIdInt, dateStr);
					} else {
						monthStatisSQLiteDAL.updateMonthStatisByID(context,
								monthStatisModel, userStr, deviceIdInt, dateStr);
					}

					// Shows the row read back from SQLite for dateStr rather than the fetched
					// model itself.
					monthStatisModel = getMonthStatisModel(userStr, deviceIdInt);
					setValue(monthStatisModel);

					mProgressDialogDownload.dismiss();
				} else {

					mProgressDialogDownload.dismiss();
					toastStr = caseData.returnStr(context, "state", state);
					Toast.makeText(context, toastStr, 5000).show();
				}

			} catch (Exception ex) {
				// Any exception while storing or showing ends here: the dialog is dismissed and
				// the connection message is shown.
				ex.printStackTrace();
				mProgressDialogDownload.dismiss();
				Toast.makeText(context, R.string.login_not_connect_host, 5000)
						.show();
				Log.i("GetMonthStatisHandler Exception", "Out");
			}

			Log.i("GetMonthStatisHandler", "Out");
		}
	}

	// 取得设备月统计信息
	class getMonthStatisThread implements Runnable {
		public void run() {
			Log.i("getMonthStatisThread", "In");
			try {
				// Runs on a pool thread, so the fetch stays off the UI thread; the message below
				// is sent only when this call returns without throwing.
				monthStatisDAL.getMonthStatisData(context, deviceIdInt, dateStr,
						timeZoneStr);

				Message msg = getMonthStatisHandler.obtainMessage();
				getMonthStatisHandler.sendMessage(msg);

			} catch (Exception ex) {
				ex.printStackTrace();
				Log.i("getMonthStatisThread Exception", "Out");
			}
			Log.i("getMonthStatisThread", "Out");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monthstatisview);

		context = this;
		// The one pattern used to parse and format dateStr in the month buttons and the date
		// listener.
		dateFormat = new SimpleDateFormat("yyyy-MM");

		res = context.getResources();

		// A cached pool reuses an idle thread or starts a new one, so each month change gets its
		// own worker.
		executorService = Executors.newCachedThreadPool();

		caseData = new CaseData();
		appData = (AppData) getApplicationContext();
		deviceIdInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		typeInt = appData.getLoginType();
		// String concatenation, not addition: device 105 with login type 2 gives "1052".
		userStr = deviceIdInt + "" + typeInt;

		monthStatisDAL = new MonthStatisDAL();
		monthStatisSQLiteDAL = new MonthStatisSQLiteDAL();
		getMonthStatisHandler = new GetMonthStatisHandler();
		monthStatisModel = new MonthStatisModel();

		mProgressDialogDownload = new ProgressDialog(context);
		mProgressDialogDownload.setMessage((String) res
				.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so it stays up until the handler dismisses it.
		mProgressDialogDownload.setCancelable(false);

		// Must run before the listeners and the first fetch, because it binds the buttons and sets
		// dateStr to the current month.
		init();

		// 装载车辆月统计信息
		executorService.submit(new getMonthStatisThread());
		mProgressDialogDownload.show();

		// 前一个月
		beforeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parsing "yyyy-MM" yields the first day of that month, so subtracting a month
				// also crosses years: a January value becomes December of the year before.
				calendar = Calendar.getInstance();

				try {
					Date date = dateFormat.parse(dateStr);
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, -1);

					dateStr = dateFormat.format(calendar.getTime());
					setDateBtnTxt(dateStr);

					executorService.submit(new getMonthStatisThread());
					mProgressDialogDownload.show();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		// 下一个月
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar = Calendar.getInstance();

				try {
					Date date = dateFormat.parse(dateStr);
					calendar.setTime(date);
					// Adding a month past December rolls the year forward and gives January of the
					// next year.
					calendar.add(Calendar.MONTH, 1);

					dateStr = dateFormat.format(calendar.getTime());
					setDateBtnTxt(dateStr);

					executorService.submit(new getMonthStatisThread());
					mProgressDialogDownload.show();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		dateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePickerDialog.show();
			}
		});

		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				// year-month
				if (month + 1 < 10) {
					// The picker's month is zero-based, so it gets 1 added and is padded to two
					// digits to match "yyyy-MM": month index 2 gives "-03" and index 10 gives
					// "-11".
					dateStr = year + "-0" + (month + 1);
				} else {
					dateStr = year + "-" + (month + 1);
				}
				setDateBtnTxt(dateStr);

				// 从dateStr里取出日期
				Date date = new Date();
				try {
					date = dateFormat.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// calendar is assigned below before the dialog can be shown, so it is never null
				// here.
				calendar.setTime(date);

				executorService.submit(new getMonthStatisThread());
				mProgressDialogDownload.show();
			}
		};
		// The current year and month become the picker's starting values.
		calendar = Calendar.getInstance();
		mDatePickerDialog = new MDatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

	}

	/**
	 * 设置日期按钮文字
	 * 
	 * @param dateStr
	 */
	private void setDateBtnTxt(String dateStr) {
		dateBtn.setText(dateStr);
	}

	/**
	 * 对控件赋值
	 */
	private void init() {
		monthStatis_AvgSpeedTxt = (TextView) findViewById(R.id.monthstatis_avgSpeed_content);
		monthStatis_TotalDistanceTxt = (TextView) findViewById(R.id.monthstatis_totalDistance_content);
		monthStatis_TotalTimeTxt = (TextView) findViewById(R.id.monthstatis_totalTime_content);
		monthStatis_MonthFuelLvTxt = (TextView) findViewById(R.id.monthstatis_monthFuelLv_content);
		monthStatis_MonthFuelCosts = (TextView) findViewById(R.id.monthstatis_monthFuelCosts_content);

		// 日期按钮
		beforeBtn = (Button) findViewById(R.id.monthStatis_beforeBtn);
		dateBtn = (Button) findViewById(R.id.monthStatis_dataBtn);
		nextBtn = (Button) findViewById(R.id.monthStatis_nextBtn);

		dateStr = getNowTimeStr();
		setDateBtnTxt(dateStr);
	}

	/**
	 * 动态设置内容
	 */
	private void setValue(MonthStatisModel monthStatisModel) {
		// Copies the five string fields straight into the views; it must be called on the UI
		// thread.
		monthStatis_AvgSpeedTxt.setText(monthStatisModel.avgSpeedStr);
		monthStatis_TotalDistanceTxt.setText(monthStatisModel.totalDistanceStr);
		monthStatis_TotalTimeTxt.setText(monthStatisModel.totalTimeStr);
		monthStatis_MonthFuelLvTxt.setText(monthStatisModel.monthFuelLvStr);
		monthStatis_MonthFuelCosts.setText(monthStatisModel.monthFuelCostsStr);
	}

	/**
	 * 设备月统计信息数据源
	 * 
	 * @param userStr
	 * @param id
	 * @return
	 */
	private MonthStatisModel getMonthStatisModel(String userStr, int id) {
		// The month comes from the dateStr field, not a parameter; id is the device id.
		return monthStatisSQLiteDAL.selMonthStatisByID(context,
				userStr, id, dateStr);
	}

	/**
	 * 当前时间字串，yyyy-MM
	 * 
	 * @return
	 */
	private String getNowTimeStr() {
		// Stays null if formatting throws; otherwise it is the current month in the device's
		// default time zone.
		String nowTimeStr = null;

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
			Date curDate = new Date(System.currentTimeMillis());
			nowTimeStr = formatter.format(curDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTimeStr;
	}
}
