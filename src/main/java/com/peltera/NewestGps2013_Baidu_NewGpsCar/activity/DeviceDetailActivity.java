/*
 * Shows one device's detail record. It reads the record from a local SQLite store when one exists
 * and otherwise fetches it from the server. onCreate counts local rows for a key built from the
 * device id and login type: with none, a pool thread runs the remote fetch and posts an empty
 * message to a main-thread handler. The handler reads the result state from the shared remote DAL,
 * inserts or updates the local row, reloads it and fills the text views. Refresh repeats the fetch
 * path, and each handler branch dismisses the spinner.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceDetailDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceDetailSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceDetailModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 返回设备详细资料，其中包括：设备名称，设备IMEI号，有效期，车牌号码，设备型号，设备手机号，用户名，联系方式。
 * 
 * <ul>
 * 流程：<li>1、若手机数据库中没有该设备信息，或点击刷新，从远程服务器获取信息。</li>
 * <li>2、将获取到的信息存储到手机数据库，并且显示出来。</li>
 * <li>3、若手机数据库中已有该设备信息，则从手机数据库中获取信息，并显示出来。</li>
 * </ul>
 * 
 */
public class DeviceDetailActivity extends Activity {

	private TextView deviceNameTxt;
	private TextView deviceIMEITxt;
	private TextView deviceValidityTxt;
	private TextView deviceCarNumTxt;
	private TextView deviceTypeTxt;
	private TextView devicePhoneTxt;
	private TextView deviceUserNameTxt;
	private TextView deviceCellPhoneTxt;
	private TextView deviceDetailTittle;

	private ImageView backButton;
	private ImageView refreshButton;

	private DeviceDetailModel deviceDetailModel;
	private DeviceDetailDAL deviceDetailDAL;
	private DeviceDetailSQLiteDAL deviceDetailSQLiteDAL;
	private CaseData caseData;
	private AppData appData;

	private ProgressDialog mProgressDialogDownload;
	private Resources res;

	private int deviceIdInt;
	/**
	 * Local storage key. It is the device id and login type joined as text, so device 42 with type
	 * 1 gives "421".
	 */
	private String userStr;
	private String toastStr;
	private String timeZoneStr;
	private int typeInt;
	/**
	 * Result code of the latest fetch. 0 means success; any other value is turned into toast text
	 * by CaseData.
	 */
	private int state;

	/**
	 * Built in newGlobalData during onCreate on the main thread, so handleMessage runs there and
	 * may touch views and the dialog.
	 */
	private Handler getDeviceDetailHandler;
	/**
	 * Each refresh click submits a new fetch task, so up to five fetches can run at the same time.
	 */
	private static int THREADPOOL_SIZE = 5;
	private ExecutorService executorService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicedetailview);
		// res must be set before newGlobalData, which reads the dialog message from it.
		res = getResources();
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		// Must run before the check below, which needs deviceDetailSQLiteDAL, userStr and
		// deviceIdInt. init must run before setValue, which needs the bound views.
		newGlobalData();
		init();
		// A count of 0 means no row is stored yet for this key and device id.
		if (deviceDetailSQLiteDAL.selDeviceDetailByIDRInt(
				DeviceDetailActivity.this, userStr, deviceIdInt) == 0) {// 判断字段表以内是否有相应的设备详细信息，如果不存在，从网络吧设备详细信息下载下来。
			executorService.submit(new getDeviceDetailThread());
			// The dialog cannot be cancelled, so it stays up until the handler dismisses it.
			mProgressDialogDownload.show();
		} else {// 从表中读取该设备有关详细信息，并显示出来。
			// A stored row exists, so it is shown without any network call.
			deviceDetailModel = getdeviceDetailModel(userStr, deviceIdInt);
			setValue(deviceDetailModel);
		}
		refreshButton.setOnClickListener(new OnClickListener() {// 当刷新按钮被点击，执行任务。
					@Override
					public void onClick(View v) {
						executorService
								.submit(new getDeviceDetailThread());
						mProgressDialogDownload.show();
					}
				});
		backButton.setOnClickListener(new OnClickListener() {// 返回上一个页面

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	/**
	 * 绑定组件，初始化变量
	 */
	private void init(){
		deviceNameTxt = (TextView) findViewById(R.id.devicedetail_devicename_content);
		deviceIMEITxt = (TextView) findViewById(R.id.devicedetail_deviceimei_content);
		deviceValidityTxt = (TextView) findViewById(R.id.devicedetail_validity_content);
		deviceCarNumTxt = (TextView) findViewById(R.id.devicedetail_carnumber_content);
		deviceTypeTxt = (TextView) findViewById(R.id.devicedetail_devicetype_content);
		devicePhoneTxt = (TextView) findViewById(R.id.devicedetail_devicephone_content);
		deviceUserNameTxt = (TextView) findViewById(R.id.devicedetail_username_content);
		deviceCellPhoneTxt = (TextView) findViewById(R.id.devicedetail_cellphone_content);

		deviceDetailTittle = (TextView) findViewById(R.id.main_title_textview_center);
		deviceDetailTittle.setText(res.getString(R.string.app_devicesdetail));
		deviceDetailTittle.setVisibility(View.VISIBLE);

		backButton = (ImageView) findViewById(R.id.main_title_button_left);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setVisibility(View.VISIBLE);

		refreshButton = (ImageView) findViewById(R.id.main_title_button_right);
		refreshButton.setImageResource(R.drawable.refresh_btn);
		refreshButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示数据
	 * 
	 * @param deviceDetailModel
	 */
	private void setValue(DeviceDetailModel deviceDetailModel) {
		deviceNameTxt.setText(deviceDetailModel.name);
		deviceIMEITxt.setText(deviceDetailModel.sn);
		deviceValidityTxt.setText(deviceDetailModel.hireExpireTime);
		deviceCarNumTxt.setText(deviceDetailModel.carNum);
		deviceTypeTxt.setText(deviceDetailModel.type);
		devicePhoneTxt.setText(deviceDetailModel.phone);
		deviceUserNameTxt.setText(deviceDetailModel.userName);
		deviceCellPhoneTxt.setText(deviceDetailModel.cellPhone);
	}

	/**
	 * 从手机数据库获取设备详细资料
	 * 
	 * @param userStr
	 * @param deviceIdInt
	 * @return deviceDetailModel
	 */
	private DeviceDetailModel getdeviceDetailModel(String userStr,
			int deviceIdInt) {
		// Looks up the stored row by both the user key and the device id.
		return deviceDetailSQLiteDAL.selDeviceDetailByID(
				DeviceDetailActivity.this, userStr, deviceIdInt);
	}

	/**
	 * 创建全局变量
	 */
	private void newGlobalData() {
		caseData = new CaseData();
		appData = ((AppData) getApplicationContext());
		deviceIdInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		typeInt = appData.getLoginType();
		userStr = deviceIdInt + "" + typeInt;
		deviceDetailDAL = new DeviceDetailDAL();
		deviceDetailSQLiteDAL = new DeviceDetailSQLiteDAL();
		getDeviceDetailHandler = new GetDeviceDetailHandler();
		deviceDetailModel = new DeviceDetailModel();
		mProgressDialogDownload = new ProgressDialog(this);
		mProgressDialogDownload.setMessage((String) this.res
				.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancellable, so the user cannot leave the download screen while a fetch is pending.
		mProgressDialogDownload.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		// Already submitted fetches may still finish, but no new tasks are accepted after this.
		executorService.shutdown();
		super.onDestroy();
	}

	/**
	 * 获取设备详细信息线程
	 */
	class getDeviceDetailThread implements Runnable {
		public void run() {
			try {

				// Blocking remote call. Its result stays inside deviceDetailDAL and is read later
				// through returnState and returnDeviceDetailModel.
				deviceDetailDAL.getDeviceDetailData(
						DeviceDetailActivity.this, deviceIdInt, timeZoneStr);
				// The message carries no data; it only signals that the DAL now holds a fresh
				// result.
				Message msg = getDeviceDetailHandler
						.obtainMessage();
				getDeviceDetailHandler
						.sendMessage(msg);
			} catch (Exception ex) {
				// If the fetch throws, no message is posted, so the handler does not run for this
				// attempt.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 保存从服务器下载的设备详细资料，并显示
	 */
	class GetDeviceDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			try {
				state = deviceDetailDAL.returnState();
				// Only state 0 stores and displays data; any other code only shows a toast.
				if (state == 0) {
					deviceDetailModel = deviceDetailDAL.returnDeviceDetailModel();
					// Checked again because an earlier fetch may have stored the row since
					// onCreate. Choosing between insert and update keeps a single row per key and
					// device id.
					if (deviceDetailSQLiteDAL
							.selDeviceDetailByIDRInt(DeviceDetailActivity.this,
									userStr, deviceIdInt) == 0) {// 数据库中还没有该设备数据
						deviceDetailSQLiteDAL.addDeviceDetail(
								DeviceDetailActivity.this, deviceDetailModel,
								userStr);
					} else {// 数据库中已有该设备数据
						deviceDetailSQLiteDAL.updateDeviceDetailByID(
								DeviceDetailActivity.this, deviceDetailModel,
								userStr, deviceIdInt);
					}
					// The screen is filled from the database rather than from the downloaded
					// model, so it shows exactly what was stored.
					deviceDetailModel = getdeviceDetailModel(userStr,
							deviceIdInt);
					setValue(deviceDetailModel);
					mProgressDialogDownload.dismiss();
				} else {
					mProgressDialogDownload.dismiss();
					// The non-zero state is passed with the "state" category to get the message
					// text.
					toastStr = caseData.returnStr(DeviceDetailActivity.this,
							"state", state);
					Toast.makeText(DeviceDetailActivity.this, toastStr, Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				// Any failure while storing or displaying dismisses the dialog, shows a connection
				// message and closes the screen.
				e.printStackTrace();
				mProgressDialogDownload.dismiss();
				Toast.makeText(DeviceDetailActivity.this,
						R.string.login_not_connect_host, 5000).show();
				finish();
			}
		}
	}
}
