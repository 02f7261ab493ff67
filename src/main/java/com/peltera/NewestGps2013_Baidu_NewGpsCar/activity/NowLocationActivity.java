/*
 * Shows one device's current position on a Baidu map, fed by a background service that broadcasts
 * location updates. onCreate sets up the shared map manager, the map view, a marker image, a
 * hidden info popup and a progress dialog; onResume starts the service and registers
 * NowLocationReceiver, and onPause unregisters it and stops the service. Each broadcast stores the
 * state, TrackingModel and address in fields, dismisses the dialog and posts an empty message to
 * UIChangedHandler. On state 0 the handler places the marker and popup at the new coordinates,
 * centers the map and saves the record through AsyncSQL; any other state shows a message and stops
 * the service.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceDetailDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.TrackingSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceDetailModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CustomItemizedOverlay;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.MyOverlayItem;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.List;

/*
 *   此类是--实时位置类，透过百度地图显示车辆位置
 *   
 *   1.Service实时运行获取车台的汽车状态
 *     1)利用onResume()，onPause()，onDestroy()，解决 Service生命周期遗留问题 
 *     2）利用onKeyDown()解决Service生命周期遗留问题
 *   2.UIChangedHandler 类 处理动态显示汽车状态，图片
 *     1)caseData.returnTrackingIconInt(...)方法,获取车的图标
 *   3.AsyncSQL 类 异步把资料存入数据库
 *   4.NowLocationReceiver 类是广播接收
 *   
 */

public class NowLocationActivity extends Activity {

	// Custom objects
	private AppData appData;
	// System object
	private Bundle bundle;
	// My object
	private NowLocationReceiver nowLocationReceiver;
	/**
	 * Turns a state code into a message string and an icon name into a drawable id for the
	 * handler.
	 */
	private CaseData caseData;

	/**
	 * Assigned only in startTimeService; the stop calls in onKeyDown, onPause and onDestroy check
	 * it for null in case it was never started.
	 */
	private Intent timerService;
	private TrackingSQLiteDAL trackingSQLiteDAL;
	private TrackingModel trackingMod;
	private DeviceDetailModel deviceDetailModel;
	private DeviceDetailDAL deviceDetailDAL;
	// #############
	private ProgressDialog mProgressDialog;
	// #############百度 地图-对应的类
	private MapView mapView;
	private MapController mapController; // 地图控制器实例
	private CustomItemizedOverlay overlay;

	// //定位图层
	MyLocationOverlay mLocationOverlay = null;
	LocationListener mLocationListener = null;

	private MKOfflineMap mOffline;

	/**
	 * Filled from the broadcast's "state" extra, defaulting to 2002 when the extra is missing;
	 * only 0 leads to the map being updated.
	 */
	private int state;
	private int deviceIdInt;
	/**
	 * Latitude and longitude in integer micro-degrees, as GeoPoint takes them.
	 */
	private int latitude;
	private int longitude;

	private ImageView trackingBackBtn;
	private ImageView carDetailesBtn;

	private int IconId;

	/**
	 * Built from the newest coordinates and reset to null at the end of the same handler pass, so
	 * every update starts from null.
	 */
	private GeoPoint geoPoint;

	private Handler uiChangedHandler;

	private TextView nowLocationTittleTxt;

	private TextView nowLocationAddressTxt;

	// #############Pop
	private View mPopupW;
	private TextView popDeviceName;
	private TextView popLocationTime;
	private TextView popSpeed;
	private TextView popAcc;
	private String userStr;
	private String timeZoneStr;

	private ImageView MarkimageView;

	private String addressStr;

	private Resources res;

	/**
	 * Grows by one point for each update the handler places on the map.
	 */
	private List<GeoPoint> geoPointList;

	private String toastStr;
	private ImageView trackingMenuBtn;
	private PopupWindow popupWindow;
	// 弹出菜单项
	private TextView nowLocationTrackingTxt;
	private TextView nowLocationShowDeviceHistoryTxt;
	private TextView nowLocationShowWarmingTxt;
	private TextView nowLocationShowDeviceDetailTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 百度地图，Manager
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appData = (AppData) getApplication();
		// The map manager lives on the application object, so it is created and initialized once
		// and shared; it is set up here before setContentView inflates the layout holding the
		// MapView.
		if (appData.mBMapMan == null) {
			appData.mBMapMan = new BMapManager(getApplicationContext());
			appData.mBMapMan.init(new AppData.MyGeneralListener());
		}
		setContentView(R.layout.nowlocationlayout);
		// #############
		caseData = new CaseData();
		geoPointList = new ArrayList<GeoPoint>();
		// #############
		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();
		// #############
		deviceDetailDAL = new DeviceDetailDAL();
		deviceDetailModel = new DeviceDetailModel();
		// #############

		deviceIdInt = appData.getDeviceID();// 取得设备ID
		timeZoneStr = appData.getTimeZone();// 取得目前时区
		// Inflated before getView, because getView looks up the popup's text and button views
		// inside mPopupW.
		mPopupW = LayoutInflater.from(this).inflate(
				R.layout.popwindowlayout_basic, null);
		// Key used for the stored tracking row: the device id followed by the login type, e.g.
		// device 123 with login type 2 gives "1232".
		userStr = String.valueOf(appData.getDeviceID()) + appData.getLoginType();
		res = getResources();
		// Needs both setContentView and the inflated popup to have run, since it searches the
		// activity layout and mPopupW.
		getView(); // ###取得View ID依据ID来找出结件
		mapView = (MapView) findViewById(R.id.nowLocationMapview_baidu);

		MarkimageView = new ImageView(this);
		// Added with a null point and centered; the handler later sets its point to the device
		// position.
		mapView.addView(MarkimageView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.CENTER));
		// Overlay with car_27 as its default marker; the handler clears it with removeAll on each
		// update.
		overlay = new CustomItemizedOverlay(getResources().getDrawable(
				R.drawable.car_27), mapView);
		mapView.getOverlays().add(overlay);

		uiChangedHandler = new UIChangedHandler();// 处理从Service中过来数据进行改变
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);

		mapController = mapView.getController();
		mapController.setZoom(15);
		// Pop
		// ------数据图层弹出式窗口-----
		mapView.addView(mPopupW, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE); // 不显示

		// Shown until the first matching broadcast dismisses it; cancelable so the user can also
		// close it by hand.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage((String) res
				.getText(R.string.app_dialog_getdata));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

		trackingBackBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		carDetailesBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(NowLocationActivity.this,
						DeviceDetailActivity.class);
				startActivity(intent);

			}
		});

		trackingMenuBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popoFilterMenu();// 弹出菜单
			}
		});

	}

	/**
	 * Looks up the title bar and popup views and sets their fixed text and images; the device name
	 * in the popup is set once here.
	 */
	private void getView() {
		nowLocationAddressTxt = (TextView) findViewById(R.id.nowLocationAddress);
		nowLocationTittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		nowLocationTittleTxt.setText(R.string.app_nowlocation);
		nowLocationTittleTxt.setVisibility(View.VISIBLE);
		popDeviceName = (TextView) mPopupW
				.findViewById(R.id.popcarstatus_name);
		popDeviceName.setText(appData.getDeviceName());
		popLocationTime = (TextView) mPopupW
				.findViewById(R.id.popcarstatus_time);
		popSpeed = (TextView) mPopupW.findViewById(R.id.popcarstatus_speed);
		popAcc = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_acc);
		trackingBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);
		carDetailesBtn = (ImageView) mPopupW
				.findViewById(R.id.maploc_popcarstatus_btn);
		trackingMenuBtn=(ImageView) findViewById(R.id.main_title_button_right);
		trackingMenuBtn.setImageResource(R.drawable.menu_btn);
		trackingMenuBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Copies the address, the time and the speed of the current trackingMod into the screen and
	 * popup, then stores the record in the background; only the handler calls it, after a
	 * broadcast has set trackingMod.
	 */
	private void setView() {
		nowLocationAddressTxt.setText(addressStr);
		popLocationTime.setText(trackingMod.deviceUtcDate);
		// For example, speed "60" shows as the speed label, then 60, then the unit string.
		popSpeed.setText(res.getString(R.string.popcarstatus_speed)
				+ trackingMod.speed + res.getString(R.string.app_unit));
		// ------------------------存入数据库--------------------
		new AsyncSQL().execute(0);

	}
	
	// 弹出菜单
		private void popoFilterMenu() {
			// Builds a new menu view and popup each time it opens; each entry starts its activity
			// and then dismisses the window.
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View menuView = mLayoutInflater.inflate(
					R.layout.nowlocation_menu_layout, null, true);
			
			nowLocationTrackingTxt = (TextView) menuView
					.findViewById(R.id.nowlocation_popup_tracking);
			nowLocationTrackingTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(NowLocationActivity.this,
							TrackingActivity.class);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
			nowLocationShowDeviceHistoryTxt = (TextView) menuView
					.findViewById(R.id.nowlocation_popup_devicehistory);
			nowLocationShowDeviceHistoryTxt
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									NowLocationActivity.this,
									DeviceHistoryTimePickerActivity.class);
							startActivity(intent);
							popupWindow.dismiss();
						}
					});
			
			nowLocationShowWarmingTxt = (TextView) menuView
					.findViewById(R.id.nowlocation_popup_warming);
			nowLocationShowWarmingTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(NowLocationActivity.this, WarmActivity.class);
					// Opens the alarm screen with a Type extra of 1.
					intent.putExtra("Type", 1);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
			nowLocationShowDeviceDetailTxt = (TextView) menuView
					.findViewById(R.id.nowlocation_popup_devicedetail);
			nowLocationShowDeviceDetailTxt
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent_devicedetail = new Intent(
									NowLocationActivity.this, DeviceDetailActivity.class);
							startActivity(intent_devicedetail);
							popupWindow.dismiss();
						}
					});

			// 创建PopupWindow对象，其中：
			// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
			// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
			popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_style_alert_dialog_background));

			// 设置菜单显示的位置
			popupWindow.showAtLocation(
					findViewById(R.id.nowLocationBasicLayout),
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

			// 刷新状态
			popupWindow.update();
		}
	
	
	
	/**
	 * Starts the service by its action string, the same action the receiver listens for.
	 */
	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");
		timerService = new Intent(
				"com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NowLocation");

		startService(timerService);// 启动Service

	}

	/**
	 * Back with no repeat stops the service and finishes; false is returned for every key, so the
	 * event is never marked as consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 是否，你按下的是Back键
			if (timerService != null)
				stopService(timerService);// 停止Service
			finish();// 结束当前的Activity
		}

		return false;
	}

	/**
	 * Runs on every resume: restarts the service and registers a new receiver, paired with the
	 * unregister and stop in onPause.
	 */
	protected void onResume() {
		// ###########################
		startTimeService();// 启动Service
		nowLocationReceiver = new NowLocationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NowLocation");
		registerReceiver(nowLocationReceiver, filter);

		mapView.onResume();
		System.out.println("TrackingActivity --->onResume");
		// ##########################
		super.onResume();
	}

	protected void onPause() {
		// ###########################
		try {
			// Any exception from unregistering is swallowed, so onPause always goes on to stop the
			// service and pause the map.
			unregisterReceiver(nowLocationReceiver);
		} catch (Exception e) {
		}

		if (timerService != null) {
			stopService(timerService);// 停止Service
		}
		mapView.onPause();

		System.out.println("TrackingActivity --->onPause");
		// ##########################
		super.onPause();
	}

	protected void onDestroy() {

		// ###########################
		Log.i("TrackingActivity.onDestroy", "In");
		if (timerService != null)
			stopService(timerService);// 停止Service
		mapView.destroy();
		// ###########################
		super.onDestroy();
	}

	/**
	 * Keeps one stored tracking row per userStr and device: a count of 0 adds the row, any other
	 * count updates it, and failures are only printed. It reads the trackingMod field at the
	 * moment it runs.
	 */
	class AsyncSQL extends AsyncTask<Integer, Integer, Integer> {// 参数Params，进度Progress，返回值Result：

		@Override
		protected Integer doInBackground(Integer... arg0) {// 在后台执行较费时的数据库操作
			try {
				// -------------------------------加入数据库--------------------------
				int rowCount = trackingSQLiteDAL.selTrackingByIDRInt(
						NowLocationActivity.this, userStr,
						appData.getDeviceID());// 取得现在数据库有多少条资料
				if (rowCount == 0)// 没有资料的情况下就直接把资料放到数据库中
				{
					trackingSQLiteDAL.addTracking(NowLocationActivity.this,
							trackingMod, appData.getDeviceID(), userStr);
				} else// 数据库中有资料，就更新资料
				{
					trackingSQLiteDAL.updateTrackingByID(
							NowLocationActivity.this, trackingMod, userStr,
							appData.getDeviceID());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	public class NowLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the action registered in onResume.
			if (intent
					.getAction()
					.equals("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NowLocation")) {
				state = intent.getIntExtra("state", 2002);
				bundle = intent.getExtras();
				// The model arrives serialized under "TrackingMod" and the address under
				// "Address"; both replace the fields the handler reads.
				trackingMod = (TrackingModel) bundle
						.getSerializable("TrackingMod");
				Log.e("trackingMod", "" + trackingMod);
				addressStr = bundle.getString("Address");
				// 取消ProgressDialog
				mProgressDialog.dismiss();
				// =================add=================
				Message msg = uiChangedHandler.obtainMessage();
				uiChangedHandler.sendMessage(msg);

			}
		}

	}

	/**
	 * Created in onCreate, so it handles messages on the main thread, where views can be changed.
	 */
	class UIChangedHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// A non-zero state comes without a TrackingMod, so the icon is only read for state 0.
				if (state == 0) {
					// #############which icon
					IconId = caseData.returnTrackingIconInt(
							NowLocationActivity.this, "icon", "status",
							trackingMod.icon, 1);// 得到R id 然后设置图
					Drawable drawable = getResources().getDrawable(IconId);
					// 为了显示,图与汽车相对位置显示,设图片矩形边界范围
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					MarkimageView.setImageDrawable(drawable);// 设置图标
					// The same icon as a bitmap, passed to the overlay item below.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							IconId);
					// Coordinates arrive as decimal degree strings and are scaled to integer
					// micro-degrees for GeoPoint, e.g. "22.543210" becomes 22543210.
					// =================change latitude and longitude====
					latitude = (int) (Double.parseDouble(trackingMod.latitude) * 1E6);
					longitude = (int) (Double.parseDouble(trackingMod.longitude) * 1E6);
					// ==================================================
					if (geoPoint == null) {
						// Clears earlier items so at most the latest position is drawn by the
						// overlay.
						overlay.removeAll();
						geoPoint = new GeoPoint(latitude, longitude);
						
						if (mPopupW != null)
							mPopupW.setVisibility(View.GONE);
						// #############
						MapView.LayoutParams geoLpMarkView = (MapView.LayoutParams) MarkimageView
								.getLayoutParams();
						geoLpMarkView.point = geoPoint;
						mapView.updateViewLayout(MarkimageView, geoLpMarkView);
						MapView.LayoutParams geoLp = (MapView.LayoutParams) mPopupW
								.getLayoutParams();
						// Offsets reset to zero first so the shift below does not build up over
						// updates, then the popup moves up by 37 and left by 3 relative to the
						// point.
						geoLp.x = 0;
						geoLp.y = 0;
						geoLp.point = geoPoint;
						// #############
						// ==============显示图和信息==================
						geoLp.y -= 37;
						geoLp.x -= 3;
						// Runs before the popup is laid out and shown, so its text holds the new
						// values; it also starts the database save.
						setView();
						mapView.updateViewLayout(mPopupW, geoLp);
						// ==设定图层的显示===GONE(空间是不享用)
						// ========和===INVISIBLE(空间使用)===两个参数==========
						mPopupW.setVisibility(View.VISIBLE);
						// --地图移动到指定位置，此处是把该位置，放在地图中央------
						mapController.animateTo(geoPoint);
						MyOverlayItem overlayItem = new MyOverlayItem(geoPoint,
								"", "", bitmap);
						overlayItem.setMarker(drawable);// 对OverlayItem中Marker
														// 增加Drawable
														// ，用来指定当前item
														// overlay的默认图标和它的边界。
						mapView.refresh();
						// #############
						geoPointList.add(geoPoint);

						geoPoint = null;// 每次取得下一个点的座标时，把预留座标点置空,避免重复图标
					}
				} else {
					// A non-zero state gets its message from caseData and ends the updates by
					// stopping the service.
					toastStr = caseData.returnStr(NowLocationActivity.this,
							"state", state);
					// The third argument is a duration constant, not milliseconds; any value other
					// than Toast.LENGTH_LONG (1) shows as the short duration.
					Toast.makeText(NowLocationActivity.this,toastStr,5000).show();
					stopService(timerService);// 停止Service
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
