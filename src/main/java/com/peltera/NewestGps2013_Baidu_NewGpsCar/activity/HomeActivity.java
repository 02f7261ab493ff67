/*
 * Shows the logged-in account's devices as an expandable list grouped by device group, backed by
 * local SQLite rows that are refreshed from the network. A load starts in compareOperateTime,
 * which on the all-vehicles view calls getDataFromNet; a pooled thread fetches device and group
 * lists through the DAL objects, then posts to one of two handlers, which start AsyncLoader to
 * write the results into the database. AsyncLoader's onPostExecute counts devices by status,
 * broadcasts those counts, rereads the tables into groupData and deviceData, and records fetch
 * times in SharedPreferences. The adapter reads those two lists directly, so they must stay
 * index-aligned: deviceData.get(i) holds the devices of groupData.get(i).
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GroupDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GroupSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusSEModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserGroupModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs inside a parent activity: the progress dialog is built with getParent() as its context, so
 * this activity expects to be hosted by another one.
 */
public class HomeActivity extends Activity {
	private AppData	appData;
	/**
	 * A nonzero value means a device login, and userIdInt then holds the device ID instead of a
	 * user ID.
	 */
	private int		typeIdInt; // 登录类型，0=用户

	private int		userIdInt;
	/**
	 * Key that scopes every SQLite row and preference entry to one login: the ID digits followed
	 * by the type digit, e.g. user 123 with type 0 gives "1230".
	 */
	private String	userStr;

	/**
	 * List filter from the "StatusType" extra; only 0 leads to a network fetch, other values just
	 * reread local rows.
	 */
	private int		statusInt;
	/**
	 * Result codes from the DAL objects' returnState; 0 means the server request succeeded.
	 */
	private int		stateDevice;
	private int		stateGroup;

	private CaseData										caseData;
	private ExpandableListView							deviceExpandableListView;
	private DeviceExpandableListAdapter					deviceExpandableListAdapter;
	private ArrayList<UserGroupModel>					groupData;
	/**
	 * Parallel to groupData: entry i holds the devices of group i, and the adapter indexes both
	 * lists with the same group position.
	 */
	private ArrayList<ArrayList<DeviceStatusModel>>		deviceData;
	private DeviceDAL									deviceDAL;							// 获取设备连接
	private DeviceSQLiteDAL								deviceSQLiteDAL;					// 数据库
	private GroupDAL									groupDAL;							// 获取组连接
	private GroupSQLiteDAL								groupSQLiteDAL;						// 数据库
	private int											imageId;
	private String										toastStr;

	private Resources									res;
	private ProgressDialog								mProgressDialogDownload;
	private ExecutorService								executorService;
	private int											asyncTaskInt;
	private Handler										getDataListHandler;
	private Handler										getStutsListHandler;
	/**
	 * Mode codes passed into AsyncLoader and returned as its result, so onPostExecute knows which
	 * branch ran.
	 */
	private final int									GETALLDATA		= 0;
	private final int									GETSTATUSDATA	= 1;

	private RefreshReceiver								refreshReceiver;

	private SharedPreferences							sp;
	/**
	 * Keys in this preferences file end with userIdInt and typeIdInt, so each login keeps its own
	 * first-use flag and fetch times.
	 */
	private final String								PREFS_NAME		= "FIRSTUSE";
	/**
	 * Device counts from the status queries 0, 1 and 2, sent in the title-refresh broadcast.
	 */
	private int											all, online, outline;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		res = getResources();
		executorService = Executors.newCachedThreadPool();

		// Defaults to 0, the all-vehicles view, when the extra is absent.
		statusInt = this.getIntent().getIntExtra("StatusType", 0);

		caseData = new CaseData();
		appData = ((AppData) getApplicationContext());
		refreshReceiver = new RefreshReceiver();

		typeIdInt = appData.getLoginType(); // 登录类型，如果是0则为用户，否则按设备登录
		if (typeIdInt == 0) {
			userIdInt = appData.getUserID(); // 获取所有者编号
		} else {
			userIdInt = appData.getDeviceID(); // 获取设备ID
		}
		userStr = String.valueOf(userIdInt) + String.valueOf(typeIdInt);

		deviceSQLiteDAL = new DeviceSQLiteDAL(); // 获取数据库
		groupSQLiteDAL = new GroupSQLiteDAL(); // 获取数据库
		deviceDAL = new DeviceDAL(); // 获取设备连接
		groupDAL = new GroupDAL(); // 获取组连接
		groupData = new ArrayList<UserGroupModel>(); // 组合名初始
		getDataListHandler = new GetDataListHandler();
		getStutsListHandler = new GetStutsListHandler();

		deviceExpandableListAdapter = new DeviceExpandableListAdapter(this);
		deviceExpandableListView = (ExpandableListView) findViewById(R.id.deviceExList); // 获取设备列表界面
		deviceExpandableListView.setAdapter(deviceExpandableListAdapter); // 绑定适配器

		mProgressDialogDownload = new ProgressDialog(getParent());
		mProgressDialogDownload.setMessage((String) res
				.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogDownload.setCancelable(true);

		sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults to true when the key does not exist yet, so a login seen for the first time on
		// this device takes the first-use path.
		boolean isFirstUse = sp.getBoolean("firstUse_" + userIdInt
				+ String.valueOf(typeIdInt), true);
		compareOperateTime(statusInt, isFirstUse);

		// The built-in indicator is removed because getGroupView draws its own arrow image.
		deviceExpandableListView.setGroupIndicator(null);
		deviceExpandableListView //
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						Log.i("STATUES", deviceData.get(groupPosition).get(
								childPosition).status
								+ "");
						// Status 0 or 4 blocks tracking and shows a toast with the status text;
						// any other status opens the tracking screen.
						if (deviceData.get(groupPosition).get(childPosition).status == 0
								|| deviceData.get(groupPosition)
										.get(childPosition).status == 4) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									 res
										.getString(R.string.warming_NoTracking)
										+ caseData
												.returnStr(
														HomeActivity.this,
														"status",
														deviceData
																.get(groupPosition)
																.get(childPosition).status),
									Toast.LENGTH_LONG);
							toast.show();
						} else {
							// Only a user login copies the ID and name; a device login already has
							// its own device ID in appData from login.
							if (typeIdInt == 0) { // 普通用户获取ID和设备名
													// Regular
													// user to obtain id and
													// device name
								appData.setDeviceID(deviceData.get(
										groupPosition).get(childPosition).id);
								appData.setDeviceName(deviceData.get(
										groupPosition).get(childPosition).name);
							}
							appData.setIsGT08(deviceData.get(groupPosition)
									.get(childPosition).isGT08);
							appData.setIsShowAcc(deviceData.get(groupPosition)
									.get(childPosition).isShowAcc);
							Intent intent = new Intent(HomeActivity.this,
									TrackingTabhostActivity.class);
							startActivity(intent);
						}
						// Returning false leaves the click unconsumed.
						return false;
					}
				});

	}

	/**
	 * 从数据库获取数据，然后刷新数据
	 */
	private void getDataAndNotifid() {
		try {
			// Groups are read first because getDeviceData walks the group list to build the
			// matching device lists.
			getDeviceData(getGroupData());
			deviceExpandableListAdapter.notifyDataSetChanged();
			deviceExpandableListView.expandGroup(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 添加默认组
	 */
	private void checkGroupDefaultAdd() {
		try {
			// Adds the local default group once per userStr; the status refresh relies on it when
			// comparing group counts.
			if (groupSQLiteDAL.selDefaultGroupByUserIdRInt(HomeActivity.this,
					userStr) == 0) {
				groupSQLiteDAL.addGroupDefault(HomeActivity.this, userStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否获取全部数据，否则只获取状态数据
	 */
	private boolean	isAll	= true;

	/**
	 * The dialog is shown before the work is queued and is dismissed in AsyncLoader's
	 * onPostExecute or its exception paths.
	 */
	private void getDataFromNet() {
		mProgressDialogDownload.show();
		executorService.submit(new getDataListThread()); // 查询列表 get list
	}

	class getDataListThread implements Runnable {
		@Override
		public void run() {
			// The handlers it posts to were created in onCreate, so handleMessage runs on the main
			// thread, where AsyncTask.execute must be called.
			try {
				// The DAL instances keep the fetched results and codes; AsyncLoader later reads
				// them through returnState and the return-list methods, so both steps must use
				// these same instances.
				deviceDAL.getDeviceData(HomeActivity.this, userIdInt,
						typeIdInt, isAll); // 获取设备List
				groupDAL.getGroupData(HomeActivity.this, userIdInt); // 获取组List
				// isAll picks the handler, and so the AsyncLoader mode: full rewrite of rows or
				// status-only update.
				if (isAll) {
					Message msg = getDataListHandler.obtainMessage();
					getDataListHandler.sendMessage(msg);
				} else {
					Message msg = getStutsListHandler.obtainMessage();
					getStutsListHandler.sendMessage(msg);
				}
			} catch (Exception ex) {
				// On an exception no message is posted, so neither handler starts AsyncLoader.
				ex.printStackTrace();
			}
		}
	}

	class GetDataListHandler extends Handler { // 获取全部数据
		@Override
		public void handleMessage(Message msg) {
			// asyncTaskInt only records the mode last started; the task itself receives the code
			// as its parameter.
			asyncTaskInt = GETALLDATA;
			new AsyncLoader().execute(new Integer[] { asyncTaskInt });
		}
	}

	class GetStutsListHandler extends Handler { // 获取状态值
		@Override
		public void handleMessage(Message msg) {
			asyncTaskInt = GETSTATUSDATA;
			new AsyncLoader().execute(new Integer[] { asyncTaskInt });
		}
	}

	/**
	 * 进行数据库操作
	 */
	class AsyncLoader extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			if (params[0] == GETALLDATA) {
				try {
					stateDevice = deviceDAL.returnState();
					Log.i("GETALLDATA", "获取全部数据" + stateDevice);
					if (stateDevice == 0) { // 如果获取到的值为0，则说明获取数据服务器请求成功
						// All device rows for this login are deleted before the server list is
						// inserted, so devices the server no longer returns disappear locally.
						deviceSQLiteDAL.delDeviceByUserStr(HomeActivity.this,
								userStr); // 删除数据库中所有设备信息
						ArrayList<DeviceStatusModel> devicelist = deviceDAL
								.returnDeviceList(); // 获取设备信息
						for (int i = 0; i < devicelist.size(); i++) { // 将获取到的设备信息添加到设备数据库中
							deviceSQLiteDAL.addDevices(HomeActivity.this,
									devicelist.get(i), userStr);
						}
					} else {
						// A failed request also deletes the device rows, so the list is then drawn
						// with no devices.
						toastStr = caseData.returnStr(HomeActivity.this,
								"state", stateDevice); // 联网失败的原因
						// 删除该用户的设备数据
						deviceSQLiteDAL.delDeviceByUserStr(HomeActivity.this,
								userStr);
					}

					stateGroup = groupDAL.returnState();
					// Groups are only appended here; the full-fetch paths in compareOperateTime
					// and the count-mismatch branch below delete this login's groups before
					// fetching.
					if (stateGroup == 0) {
						ArrayList<UserGroupModel> grouplist = groupDAL
								.returnGroupList();
						for (int i = 0; i < grouplist.size(); i++) {
							groupSQLiteDAL.addGroup(HomeActivity.this,
									grouplist.get(i), userStr);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (params[0] == GETSTATUSDATA) {
				try {
					stateDevice = deviceDAL.returnState();
					stateGroup = groupDAL.returnState();
					ArrayList<DeviceStatusSEModel> deviceSElist = new ArrayList<DeviceStatusSEModel>();
					ArrayList<UserGroupModel> grouplist = new ArrayList<UserGroupModel>();

					// Counts stay 0 when a request failed, so a failed fetch is compared as an
					// empty server list.
					int deviceSElistCount = 0, grouplistCount = 0, deviceCount = 0, groupCount = 0;
					if (stateDevice == 0) {
						deviceSElist = deviceDAL.returnDeviceSEList();
						deviceSElistCount = deviceSElist.size();
					}
					if (stateGroup == 0) {
						grouplistCount = groupDAL.returnGroupList().size();
					}

					deviceCount = deviceSQLiteDAL.selDeviceByUserStrRInt(
							HomeActivity.this, userStr);
					// The stored group count includes the locally added default group, hence the
					// +1 below; e.g. 3 server groups and 4 stored rows match, and with 10 devices
					// on both sides only statuses are updated.
					groupCount = groupSQLiteDAL.selGroupByUserIdRInt(
							HomeActivity.this, userStr);

					// 数量不一致时重新获取全部数据，否则只更新设备状态
					if (deviceSElistCount != deviceCount
							|| grouplistCount + 1 != groupCount) {
						// On a mismatch a full fetch is queued; this task still returns
						// GETSTATUSDATA, so onPostExecute first redraws from the current rows.
						isAll = true;
						groupSQLiteDAL.delGroupByUserId(HomeActivity.this,
								userStr);
						checkGroupDefaultAdd();
						getDataFromNet();
					} else {
						
						// Each returned device updates its stored row; no rows are added or
						// removed in this mode.
						for (int i = 0; i < deviceSElist.size(); i++) {
							deviceSQLiteDAL.updateDevicesByDeviceIDAll(HomeActivity.this,
									deviceSElist.get(i), userStr);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					getDataAndNotifid();
					mProgressDialogDownload.dismiss();
				}
			}
			// Returning the mode lets onPostExecute choose which timestamps to record.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Runs on the main thread after doInBackground; status codes 0, 1 and 2 give the
				// all, online and offline counts.
				all = deviceSQLiteDAL.selDeviceByDeviceStatus(HomeActivity.this,
						userStr, 0);
				Log.i("getDeviceData",all+"AsyncLoader全部");
				online = deviceSQLiteDAL.selDeviceByDeviceStatus(HomeActivity.this,userStr, 1);
				Log.i("getDeviceData",online+"AsyncLoader在线");
				outline = deviceSQLiteDAL.selDeviceByDeviceStatus(HomeActivity.this,
						userStr, 2); 
				Log.i("getDeviceData",outline+"AsyncLoader离线");
				Intent intent = new Intent();
				intent.setAction("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle");
				intent.putExtra("all", all);
				intent.putExtra("online", online);
				intent.putExtra("outline", outline);
				sendBroadcast(intent);

				
				// A full fetch records both times because it also refreshed every status; a status
				// fetch records only its own time.
				if (result == GETALLDATA) {
					mProgressDialogDownload.dismiss();
					getDataAndNotifid(); // 从数据库获取数据，然后刷新数据
					sp.edit()
							.putString(
									"getAllDataLastTime_" + userIdInt
											+ String.valueOf(typeIdInt),
									getNowTimeStr()).commit(); // 记录获取全部数据的时间
					sp.edit()
							.putString(
									"getStatusDataLastTime_" + userIdInt
											+ String.valueOf(typeIdInt),
									getNowTimeStr()).commit(); // 记录获取状态数据的时间
				} else if (result == GETSTATUSDATA) {
					getDataAndNotifid(); // 从数据库获取数据，然后刷新数据
					sp.edit()
							.putString(
									"getStatusDataLastTime_" + userIdInt
											+ String.valueOf(typeIdInt),
									getNowTimeStr()).commit(); // 记录获取状态数据的时间
					mProgressDialogDownload.dismiss();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mProgressDialogDownload.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 从数据库获取组信息和组合下的设备信息
	 */
	private ArrayList<UserGroupModel> getGroupData() { // 获取组合信息
		try {
			// On an exception the previous groupData is returned unchanged.
			groupData = groupSQLiteDAL.selAllGroup(HomeActivity.this, userStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return groupData;
	}

	private ArrayList<ArrayList<DeviceStatusModel>> getDeviceData(
			ArrayList<UserGroupModel> Datalist) { // 根据组合信息获取组合下的设备信息
		try {
			// A fresh list is built each time in group order, keeping index i aligned with
			// groupData.get(i).
			deviceData = new ArrayList<ArrayList<DeviceStatusModel>>();
			deviceSQLiteDAL = new DeviceSQLiteDAL();
			for (int i = 0; i < Datalist.size(); i++) {
				// Devices are filtered by statusInt, so the online and offline views list only
				// matching devices while the broadcast counts below cover all devices.
				deviceData.add(deviceSQLiteDAL.selDeviceByGroupIDAndStatusInt(
						HomeActivity.this, Datalist.get(i).id, statusInt, userStr));				
			}
			
			// These counts are broadcast again here, so a refresh through onPostExecute sends the
			// title broadcast twice.
			all = deviceSQLiteDAL.selDeviceByDeviceStatus(this,userStr, 0);
			online = deviceSQLiteDAL.selDeviceByDeviceStatus(this,userStr, 1);
			outline = deviceSQLiteDAL.selDeviceByDeviceStatus(this,userStr, 2);
			Intent intent = new Intent();
			intent.setAction("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle");
			intent.putExtra("all", all);
			intent.putExtra("online", online);
			intent.putExtra("outline", outline);
			sendBroadcast(intent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deviceData;
	}

	class DeviceExpandableListAdapter extends BaseExpandableListAdapter { // 界面适配器
		HomeActivity	homeActivity;

		public DeviceExpandableListAdapter(HomeActivity home) {
			homeActivity = home;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return deviceData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as IDs; hasStableIds returns true with these positional values.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			DevicesView devicesView;
			// A new row inflates its layout and caches its views in a tag; a recycled row reuses
			// the cached holder.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.devicelist_item, null);
				devicesView = new DevicesView();
				devicesView._deviceName = (TextView) convertView
						.findViewById(R.id.deviceStatus_Name);
				devicesView._deviceCar = (TextView) convertView
						.findViewById(R.id.deviceStatus_Car);
				devicesView._deviceStatus = (TextView) convertView
						.findViewById(R.id.deviceStatus_Status);
				devicesView._deviceImage = (ImageView) convertView
						.findViewById(R.id.deviceStatus_Image);
				convertView.setTag(devicesView);
			} else {
				devicesView = (DevicesView) convertView.getTag();
			}

			res = getResources();
			// The icon depends on both the device's icon value and its status.
			imageId = caseData.returnIconInt(HomeActivity.this, "icon",
					"status", deviceData.get(groupPosition).get(childPosition).icon, deviceData
							.get(groupPosition).get(childPosition).status);

			String statusStr = caseData.returnStr(HomeActivity.this, "status",
					deviceData.get(groupPosition).get(childPosition).status);
			devicesView._deviceName.setText(deviceData.get(groupPosition)
					.get(childPosition).name);
			// 车牌号码
			String carStr = deviceData.get(groupPosition).get(childPosition).car;
			// An empty plate string is replaced by the placeholder resource text.
			if (carStr.length() == 0) {
				carStr =  res
						.getString(R.string.app_nocarnumber);
			}
			devicesView._deviceCar.setText(carStr);

			devicesView._deviceStatus.setText(statusStr);
			devicesView._deviceImage.setImageResource(imageId);
			
			
						
			return convertView;
		}

		// 获取子项个数
		@Override
		public int getChildrenCount(int groupPosition) {
			return deviceData.get(groupPosition).size();
		}

		// 获取当前父项的数据
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		// 获取父项的总数
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		// 获取当前父项的Id
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 定义父项的View
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupView groupView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.grouplist_item, null);
				groupView = new GroupView();
				groupView.groupImageView = (ImageView) convertView
						.findViewById(R.id.group_Image);
				groupView.groupTextView = (TextView) convertView
						.findViewById(R.id.group_Name);
				convertView.setTag(groupView);
			} else {
				groupView = (GroupView) convertView.getTag();
			}

			//针对分组名称为默认组的进行国际化处理
			if (groupData.get(groupPosition).name.equals("默认组"))
			{
				String LanguageStr = Locale.getDefault().getLanguage();
				if (LanguageStr.equals("zh"))
				{
					groupView.groupTextView.setText(groupData.get(groupPosition).name
							+ "  [" + getChildrenCount(groupPosition) + "]");
				}
				else
				{
					groupView.groupTextView.setText(res.getString(R.string.app_defaultgroup)
							+ "  [" + getChildrenCount(groupPosition) + "]");
				}
			}else
			{
				groupView.groupTextView.setText(groupData.get(groupPosition).name
				+ "  [" + getChildrenCount(groupPosition) + "]");
			}

			// The arrow image stands in for the removed group indicator and tracks the expanded
			// state.
			if (isExpanded) {
				groupView.groupImageView.setImageResource(R.drawable.up_obd);
			} else {
				groupView.groupImageView.setImageResource(R.drawable.right_obd);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	static class GroupView {
		TextView	groupTextView;
		ImageView	groupImageView;
	}

	static class DevicesView {
		TextView	_deviceName;
		TextView	_deviceCar;
		TextView	_deviceStatus;
		ImageView	_deviceImage;
	}

	/**
	 * Registered in onResume and unregistered in onPause, so a refresh request is only handled
	 * while this screen is in the foreground; it reruns the same load decision as onCreate.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("com.peltera.NewGps2013_android_Baidu_OBD.activity.action.RefresHome")) {
				boolean isFirstUse = sp.getBoolean("firstUse_" + userIdInt
						+ String.valueOf(typeIdInt), true);
				compareOperateTime(statusInt, isFirstUse);
			}
		}
	}

	/**
	 * 获取当前时间的字符串
	 */
	private String getNowTimeStr() {
		// Returns null if formatting throws.
		String nowTimeStr = null;

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			nowTimeStr = formatter.format(curDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nowTimeStr;
	}

	/**
	 * 返回两个时间相差的分钟数
	 */
	private int compareTimeStr(String fromTimeStr, String toTimeStr) { // 返回toTimeStr减去fromTimeStr的分钟数
		// Integer division truncates partial minutes, e.g. 10:00:00 to 10:02:59 gives 2; a parse
		// failure, including a null input, returns 0.
		int diffInt = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date toDate = df.parse(toTimeStr);
			Date fromDate = df.parse(fromTimeStr);
			long diff = toDate.getTime() - fromDate.getTime();
			long minutes = (diff) / (1000 * 60);
			diffInt = (int) minutes;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return diffInt;
	}

	private void compareOperateTime(int statusInt, boolean isFirstUse) {
		try {
			if (statusInt == 0) { // 0=全部车辆，1=在线车辆，2=离线车辆
				if (isFirstUse) {  // 第一次，使用从SharedPreferences获取的参数进行判断
					// The first-use flag is cleared before the fetch starts, so later calls take
					// the repeat path even if this fetch fails.
					sp.edit()
							.putBoolean(
									"firstUse_" + userIdInt
											+ String.valueOf(typeIdInt), false)
							.commit();

					checkGroupDefaultAdd();

					getDataFromNet();
				} else { // 第二次，判断时间
					// 条件始终成立，每次都重新获取全部数据
					if (70 >= 60) {
						isAll = true;
						groupSQLiteDAL.delGroupByUserId(HomeActivity.this,
								userStr);
						checkGroupDefaultAdd();

						getDataFromNet();
					} else {
						// Status-only refresh waits for more than 2 minutes since the last status
						// fetch: 3 minutes fetches, 2 minutes shows the too-fast toast.
						int diffStatusInt = compareTimeStr(
								sp.getString(
										"getStatusDataLastTime_" + userIdInt
												+ String.valueOf(typeIdInt),
										null), getNowTimeStr());
						if (2 < diffStatusInt) {	// 判断刷新速度 Judgment the refresh speed
							isAll = false;
							getDataFromNet();
						} else {
							Toast.makeText(this,
									R.string.warming_Refresh_too_fast, 5000)
									.show();
						}
					}
				}
			} else {
				// Online and offline views only reread local rows and never fetch.
				getDataAndNotifid(); // 从数据库获取数据，然后刷新数据
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() { // 重新启动后执行，无论是第一次还是之前开启的activity进来的
		try {
			// Every resume redraws from the stored rows before the receiver is registered.
			getDataAndNotifid();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.peltera.NewGps2013_android_Baidu_OBD.activity.action.RefresHome");
			registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() { // 关闭之前执行该方法
		// Pairs with the registerReceiver call in onResume.
		unregisterReceiver(refreshReceiver);
		super.onPause();
	}

}
