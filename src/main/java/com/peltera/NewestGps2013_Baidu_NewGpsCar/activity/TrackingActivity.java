/*
 * Shows one tracked device on a Baidu map and keeps it current from broadcasts. onResume starts a
 * service by its action string and registers TrackingReceiver for that same action. Each broadcast
 * stores state and trackingMod, starts an address lookup and posts to UIChangedHandler. The
 * handler moves the marker and popup, draws a segment between the last two fixes and, through
 * setView and AsyncSQL, saves the model to SQLite. A "my location" mode swaps the car overlays and
 * receiver for Baidu's location overlay fed by MyLocationListenner, and the car button swaps them
 * back; ismylocation records the mode so onResume restores the matching source.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceDetailDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetAddressDAL;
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
import java.util.Locale;

public class TrackingActivity extends Activity {
	private GraphicsOverlay graphicsOverlay;

	private MapController mapController;
	private MapView mapView;
	private CustomItemizedOverlay overlay;
	/**
	 * Non-null only during one handler pass; reset to null after use so each broadcast places a
	 * fresh point.
	 */
	private GeoPoint geoPoint;

	private ImageView MarkimageView;

	private TextView trackingTittleTxt;
	private TextView trackingLocationAddressTxt;

	private TextView nowLocationTittleTxt;
	private TextView nowLocationShowDeviceDetailTxt;
	private TextView nowLocationTrackingTxt;
	private TextView nowLocationShowWarmingTxt;
	private TextView nowLocationShowDeviceHistoryTxt;

	private View mPopupW;
	private TextView popDeviceName;
	private TextView popLocationTime;
	private TextView popSpeed;
	private TextView popAcc;

	/**
	 * Drawable resource id chosen from trackingMod.icon; it is used both for the map marker image
	 * and for the overlay item bitmap.
	 */
	private int IconId;
	private Intent timerService;
	private Projection projection;
	private String LanguageStr;

	private GetAddressDAL getAddress;

	private ImageView trackingBackBtn;
	private ImageView orderSetBtn;
	private ImageView carDetailesBtn;
	private LinearLayout trickingOrderLiLa;
	private LinearLayout historyOrderLiLa;
	private LinearLayout warningOrderLiLa;
	private LinearLayout fortifiedOrderLiLa;
	private LinearLayout oilonOrderLiLa;
	private LinearLayout speedonOrderLiLa;
	private LinearLayout removalOrderLiLa;
	private LinearLayout oiloffOrderLiLa;
	private LinearLayout speedoffOrderLiLa;

	private PopupWindow popupWindow;
	private AppData appData;
	/**
	 * Each handled fix is appended in arrival order; only the last two entries are read, to draw
	 * the newest segment.
	 */
	private List<GeoPoint> geoPointList;

	private DeviceDetailDAL deviceDetailDAL;
	private DeviceDetailModel deviceDetailModel;
	private TrackingModel trackingMod;
	private TrackingSQLiteDAL trackingSQLiteDAL;
	private CaseData caseData;
	private ProgressDialog mProgressDialog;
	private TrackingReceiver trackingRecever;

	private int deviceIdInt;
	private String timeZoneStr;
	private String userStr;

	/**
	 * Filled from the broadcast's "state" extra, defaulting to 2002 when the extra is absent; 0
	 * means a position arrived, any other value shows a message and stops the service.
	 */
	private int state;
	private Bundle bundle;
	private Handler uiChangedHandler;
	private String addressStr;
	private String toastStr;
	private Resources res;

	private ImageView changeMapTypeBtn;
	private ImageView MylocationBtn;
	private ImageView CarlocationBtn;
	/**
	 * Toggled together with changeMaptype on each tap; this flag drives the map mode, while
	 * changeMaptype only picks the button icon.
	 */
	private boolean setSatellite = false;
	private boolean changeMaptype = false;

	// 用于获取定位和方向角
	private LocationClient mLocClient = null;
	private LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public MyLocationOverlay mLocationOverlay = null;

	/**
	 * Coordinates in microdegrees, the integer form GeoPoint takes: 22.543210 degrees becomes
	 * 22543210.
	 */
	private int latitude;
	private int longitude;
	private int size;

	/**
	 * True while the map follows the phone instead of the car; onResume uses it to choose between
	 * the receiver and the location client.
	 */
	private boolean ismylocation = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Casts the application object, so the manifest's application class must be AppData; it
		// holds the shared map manager and the device selection.
		appData = (AppData) getApplicationContext();

		// The map manager is created once and kept in AppData. It is initialised before
		// setContentView so the MapView in the layout finds a ready manager.
		if (appData.mBMapMan == null) {
			appData.mBMapMan = new BMapManager(getApplicationContext());
			appData.mBMapMan.init(new AppData.MyGeneralListener());
		}
		setContentView(R.layout.tracking);
		// Turns bare language codes into the tags passed to the address lookup; other codes pass
		// through unchanged, so "fr" stays "fr".
		LanguageStr = Locale.getDefault().getLanguage();
		if (LanguageStr.equals("zh"))
			LanguageStr = "zh-CN";
		else if (LanguageStr.equals("en"))
			LanguageStr = "en-US";

		caseData = new CaseData();
		geoPointList = new ArrayList<GeoPoint>();

		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();
		deviceDetailDAL = new DeviceDetailDAL();
		deviceDetailModel = new DeviceDetailModel();
		getAddress = new GetAddressDAL();

		deviceIdInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		// Key for the saved tracking row, built by string concatenation: device id 15 with login
		// type 2 gives "152".
		userStr = "" + appData.getDeviceID() + appData.getLoginType();

		res = getResources();
		// The popup is inflated before getView, because getView looks up its child views and the
		// details button.
		mPopupW = LayoutInflater.from(this).inflate(
				R.layout.popwindowlayout_basic, null);

		getView();// 一次性取控件
		mapView = (MapView) findViewById(R.id.trackingMapview_baidu);// 一次性取控件

		// UI线程更新
		uiChangedHandler = new UIChangedHandler();

		// 实例化百度地图MapView
		mapView = (MapView) findViewById(R.id.trackingMapview_baidu);
		mapController = mapView.getController();
		mapView.getController().setZoom(14.0f);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setEnabled(true);

		MarkimageView = new ImageView(this);
		mapView.addView(MarkimageView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.CENTER));

		// Anchored bottom-centre so the popup sits above the geo point; it stays hidden until the
		// first fix sets its point.
		mapView.addView(mPopupW, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE);

		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		// GPS is enabled, results are in bd09ll coordinates and network positioning comes first,
		// with a fix every 5000 ms; the client only starts in my-location mode.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络定位
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);

		// Car overlay using the car_27 drawable; it is added now and removed or re-added when the
		// mode changes.
		overlay = new CustomItemizedOverlay(getResources().getDrawable(
				R.drawable.car_27), mapView);
		mapView.getOverlays().add(overlay);

		// Created now but added to the map only when my-location mode is entered; its data object
		// locData is updated in place by the listener.
		mLocationOverlay = new MyLocationOverlay(mapView);
		// 设置定位数据
		mLocationOverlay.setData(locData);
		graphicsOverlay = new GraphicsOverlay(mapView);
		mapView.getOverlays().add(graphicsOverlay);
		mLocationOverlay.enableCompass();
		mapView.refresh();
		projection = mapView.getProjection();

		// Spinner shown until the first tracking broadcast arrives; TrackingReceiver dismisses it.
		// It is cancelable, so the user can close it earlier.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage((String) res
				.getText(R.string.app_dialog_getdata));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

		// 返回
		trackingBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TrackingActivity.this.finish();
			}
		});

		// 设备详细信息
		carDetailesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TrackingActivity.this,
						DeviceDetailActivity.class);
				TrackingActivity.this.startActivity(intent);
			}
		});
		// 下达指令
		orderSetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrackingActivity.this,
						NewDeviceActivity.class);
				TrackingActivity.this.startActivity(intent);
			}
		});
		// 切换地图视图
		changeMapTypeBtn = (ImageView) findViewById(R.id.tracking_changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the icon to show the other map type, then flips the satellite flag and
				// applies it.
				if (changeMaptype == true) {
					changeMapTypeBtn
							.setImageResource(R.drawable.satellitemaptype);
				} else {
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
				changeMaptype = !changeMaptype;

				if (setSatellite == false) {
					setSatellite = true;
				} else {
					setSatellite = false;
				}

				mapView.setSatellite(setSatellite);
			}
		});
		// 定位到我的位置
		MylocationBtn = (ImageView) findViewById(R.id.tracking_getMyLocation);
		MylocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Enters my-location mode once; the guard stops repeat taps from registering the
				// listener twice. The popup view is removed here and re-added by the car button.
				if (ismylocation == false) {
					ismylocation = true;
					mapView.getOverlays().add(mLocationOverlay);
					mLocClient.registerLocationListener(myListener);
					mLocClient.start();
					mapView.removeView(mPopupW);
					mapView.getOverlays().remove(overlay);
					mapView.getOverlays().remove(graphicsOverlay);
					// unregisterReceiver throws if the receiver is not registered, so the failure
					// is swallowed and the mode switch still completes.
					try {
						unregisterReceiver(trackingRecever);
					} catch (Exception ex) {
					}
				}
			}
		});
		// 定位到车辆位置
		CarlocationBtn = (ImageView) findViewById(R.id.tracking_getCarLocation);
		CarlocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leaves my-location mode only if it is active. It restores both car overlays and
				// the popup, stops the location client and re-registers the receiver.
				if (ismylocation == true) {
					ismylocation = false;
					mapView.getOverlays().remove(mLocationOverlay);
					mapView.getOverlays().add(overlay);
					mapView.getOverlays().add(graphicsOverlay);
					mapView.addView(mPopupW);

					if (mLocClient != null)
						mLocClient.stop();

					// Recentres on the last received car position. If parsing fails, the exception
					// is swallowed and the map stays where it is.
					try {
						mapController
								.animateTo(new GeoPoint(
										(int) (Double
												.parseDouble(trackingMod.latitude) * 1E6),
										(int) (Double
												.parseDouble(trackingMod.longitude) * 1E6)));
					} catch (Exception ex) {
					}
					// 开启广播
					trackingRecever = new TrackingReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.Tracking");
					registerReceiver(trackingRecever, filter);
				}
			}
		});
	}

	private void popoFilterMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.orderset_menu_layout, null, true);

		// 车辆跟踪
		trickingOrderLiLa = (LinearLayout) view.findViewById(R.id.trickingOrder);
		trickingOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 历史轨迹
		historyOrderLiLa = (LinearLayout) view.findViewById(R.id.historyOrder);
		historyOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 设防警告
		warningOrderLiLa = (LinearLayout) view.findViewById(R.id.warningOrder);
		warningOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 设防指令
		fortifiedOrderLiLa = (LinearLayout) view
				.findViewById(R.id.fortifiedOrder);
		fortifiedOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 断油电指令
		oilonOrderLiLa = (LinearLayout) view.findViewById(R.id.oilonOrder);
		oilonOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 超速报警开
		speedonOrderLiLa = (LinearLayout) view.findViewById(R.id.speedonOrder);
		speedonOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 拆除报警
		removalOrderLiLa = (LinearLayout) view.findViewById(R.id.removalOrder);
		removalOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 供电恢复指令
		oiloffOrderLiLa = (LinearLayout) view.findViewById(R.id.oiloffOrder);
		oiloffOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});
		// 超速报警关
		speedoffOrderLiLa = (LinearLayout) view
				.findViewById(R.id.speedoffOrder);
		speedoffOrderLiLa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncSendOrder().execute(0);
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_style_alert_dialog_background));

		popupWindow.showAtLocation(findViewById(R.id.trackingBasicLayout),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		popupWindow.update();
	}

	/**
	 * Builds a two-point polyline graphic in opaque green with width 5; the handler passes the
	 * newest and the previous fix.
	 */
	public Graphic drawLine(GeoPoint begin, GeoPoint end) {
		// 构建线对象
		Geometry lineGeometry = new Geometry();
		// 设定线坐标点
		GeoPoint[] linePoint = { begin, end };
		lineGeometry.setPolyLine(linePoint);

		// 设定线样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0;
		lineColor.green = 255;
		lineColor.blue = 0;
		lineColor.alpha = 255; // 不透明
		lineSymbol.setLineSymbol(lineColor, 5);

		// 生成Graphic对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);

		return lineGraphic;
	}

	/**
	 * Caches the views once after setContentView. The title menu button is hidden, and the details
	 * button lives inside the map popup, not the main layout.
	 */
	private void getView() {
		// 当前位置
		trackingLocationAddressTxt = (TextView) findViewById(R.id.trackingLocationAddress);

		// 车辆跟踪
		trackingTittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		trackingTittleTxt.setText(R.string.app_tracking);
		trackingTittleTxt.setVisibility(View.VISIBLE);

		// PopupWindow
		popDeviceName = (TextView) mPopupW
				.findViewById(R.id.popcarstatus_name);
		popDeviceName.setText(appData.getDeviceName());

		popLocationTime = (TextView) mPopupW
				.findViewById(R.id.popcarstatus_time);
		popSpeed = (TextView) mPopupW.findViewById(R.id.popcarstatus_speed);
		popAcc = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_acc);
		// 后退
		trackingBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);

		// 菜单按钮
		orderSetBtn = (ImageView) findViewById(R.id.main_title_button_right);
		orderSetBtn.setImageResource(R.drawable.menu_btn);
		orderSetBtn.setVisibility(View.GONE);

		// 车辆详细信息
		carDetailesBtn = (ImageView) mPopupW.findViewById(R.id.maploc_popcarstatus_btn);

		// 定位当前定位
		MylocationBtn = (ImageView) findViewById(R.id.tracking_getMyLocation);
		CarlocationBtn = (ImageView) findViewById(R.id.tracking_getCarLocation);
	}

	// 设置值view
	private void setView() {
		trackingLocationAddressTxt.setText(addressStr);
		popLocationTime.setText(trackingMod.deviceUtcDate);
		popSpeed.setText(res.getString(R.string.popcarstatus_speed)
				+ trackingMod.speed + res.getString(R.string.app_unit));
		// The ACC text comes from caseData by the "acc" key, and the line is hidden when acc is 0.
		popAcc.setText(res.getString(R.string.acc_statue)
				+ caseData.returnStr(TrackingActivity.this, "acc",
						trackingMod.acc));

		if (trackingMod.acc == 0) {
			popAcc.setVisibility(View.GONE);
		} else {
			popAcc.setVisibility(View.VISIBLE);
		}

		// Each displayed fix is also persisted, off the UI thread.
		new AsyncSQL().execute(0);
	}

	/**
	 * Starts the service by action string, the same string TrackingReceiver filters on. It runs on
	 * every resume because onPause stops it.
	 */
	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");
		timerService = new Intent(
				"com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.Tracking");
		startService(timerService);
	}

	/**
	 * Stops the service and the location client before the MapView is destroyed and super is
	 * called.
	 */
	@Override
	protected void onDestroy() {
		Log.i("Trackinglift", "TrackingActivityonDestroy");
		if (timerService != null) {
			stopService(timerService);
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}

		mapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("Trackinglift", "TrackingActivityonPause");
		try {
			mapView.onPause();
			mapView.setVisibility(View.INVISIBLE);
			unregisterReceiver(trackingRecever);
		} catch (Exception ex) {
		}
		if (mLocClient != null)
			mLocClient.stop();
		if (timerService != null)
			stopService(timerService);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("Trackinglift", "TrackingActivityonResume");

		startTimeService();
		if (ismylocation == false) {
			trackingRecever = new TrackingReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.Tracking");
			registerReceiver(trackingRecever, filter);
		} else {
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
		}
		System.out.println("TrackingActivity --->onResume");
		mapView.setVisibility(View.VISIBLE);
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards saved and restored state to the MapView so it keeps its own view state across
		// recreation.
		mapView.onSaveInstanceState(outState);
		Log.i("Trackinglift", "TrackingActivityonSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
		Log.i("Trackinglift", "TrackingActivityonRestoreInstanceState");
	}

	/**
	 * Reverse-geocodes the o-prefixed coordinates of trackingMod in LanguageStr. On any exception
	 * the address becomes an empty string, and onPostExecute then writes it to the label on the UI
	 * thread.
	 */
	class AsyncGetTrackingAdress extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			try {
				getAddress.getAddressData(TrackingActivity.this,
						trackingMod.olatitude, trackingMod.olongitude,
						LanguageStr);
				addressStr = getAddress.returnAddress();
			} catch (Exception e) {
				e.printStackTrace();
				addressStr = "";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			trackingLocationAddressTxt.setText(addressStr);
			super.onPostExecute(result);
		}
	}

	/**
	 * Keeps one row per user key and device: a count of 0 inserts the model, anything else updates
	 * the existing row. Errors are printed and ignored.
	 */
	class AsyncSQL extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... args) {
			try {
				if (trackingSQLiteDAL.selTrackingByIDRInt(
						TrackingActivity.this, userStr,
						appData.getDeviceID()) == 0) {
					trackingSQLiteDAL.addTracking(TrackingActivity.this,
							trackingMod, appData.getDeviceID(), userStr);

				} else {
					trackingSQLiteDAL.updateTrackingByID(TrackingActivity.this,
							trackingMod, userStr, appData.getDeviceID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	class AsyncSendOrder extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Toast.makeText(getApplicationContext(), "下发指令成功！",
					Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

	}

	/**
	 * Created in onCreate, so it runs on the main thread; the map, marker and popup are changed
	 * only here.
	 */
	class UIChangedHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// A non-zero state comes without a TrackingMod, so the icon is only read for state 0.
				if (state == 0) {
					IconId = caseData.returnTrackingIconInt(TrackingActivity.this,
							"icon", "status", trackingMod.icon, 1);

					// Bounds are set to the intrinsic size before the drawable is used as the
					// overlay item's marker.
					Drawable drawable = getResources().getDrawable(IconId);
					MarkimageView.setImageDrawable(drawable);

					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							IconId);

					// Parses decimal-degree strings to microdegrees: "22.543210" gives 22543210. A
					// parse failure lands in the catch below and skips the whole update.
					latitude = (int) (Double.parseDouble(trackingMod.latitude) * 1E6);
					longitude = (int) (Double.parseDouble(trackingMod.longitude) * 1E6);

					if (geoPoint == null) {
						overlay.removeAll();
						geoPoint = new GeoPoint(latitude, longitude);

						if (mPopupW != null) {
							mPopupW.setVisibility(View.GONE);
						}

						// Setting point on the MapView layout params pins the marker view to that
						// geo point. updateViewLayout applies the change.
						MapView.LayoutParams geoLpMarkView = (MapView.LayoutParams) MarkimageView
								.getLayoutParams();
						geoLpMarkView.point = geoPoint;
						mapView.updateViewLayout(MarkimageView, geoLpMarkView);

						MapView.LayoutParams geoLpPopView = (MapView.LayoutParams) mPopupW
								.getLayoutParams();
						// The pixel offsets are zeroed so the popup is placed by its geo point
						// alone.
						geoLpPopView.x = 0;
						geoLpPopView.y = 0;
						geoLpPopView.point = geoPoint;

						// The popup is filled before its layout is updated and before it is made
						// visible, so it never shows old values at the new point.
						setView();

						mapView.updateViewLayout(mPopupW, geoLpPopView);

						mPopupW.setVisibility(View.VISIBLE);

						mapController.animateTo(geoPoint);

						MyOverlayItem overlayItem = new MyOverlayItem(geoPoint, "", "",
								bitmap);
						// 设置图标
						overlayItem.setMarker(drawable);

						geoPointList.add(geoPoint);
						mapView.refresh();

						geoPoint = null;
					}

					// Draws between the newest and the previous fix: with 3 points, indexes 2 and
					// 1. The first fix draws nothing.
					size = geoPointList.size();
					if (size >= 2) {
						graphicsOverlay.setData(drawLine(
								geoPointList.get(size - 1),
								geoPointList.get(size - 2)));
						mapView.refresh();
					}
				} else {
					// The message text for a non-zero state comes from caseData by the "state"
					// key. The service is then stopped, so no further broadcasts arrive until the
					// next resume.
					toastStr = caseData.returnStr(TrackingActivity.this,
							"state", state);
					Toast.makeText(TrackingActivity.this, toastStr, Toast.LENGTH_LONG).show();
					stopService(timerService);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Runs on the main thread. It copies the broadcast into shared fields, which the address task
	 * and the handler then read.
	 */
	public class TrackingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent
					.getAction()
					.equals("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.Tracking")) {
				state = intent.getIntExtra("state", 2002);
				bundle = intent.getExtras();

				trackingMod = (TrackingModel) bundle
						.getSerializable("TrackingMod");

				// The lookup is started before the handler message, but it finishes
				// asynchronously, so the handler usually runs first.
				new AsyncGetTrackingAdress().execute(0);

				Log.e("trackingMod", "" + trackingMod);
				mProgressDialog.dismiss();
				Message msg = uiChangedHandler.obtainMessage();
				uiChangedHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("location", "location" + location);
			if (location == null)
				return;

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDerect();
			// 更新定位数据
			mLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mapView.refresh();

			mapController.animateTo(new GeoPoint(
					(int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)));

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
