/*
 * Shows tracked devices from a local store as markers on a Baidu map, with a popup describing one
 * selected device. onCreate builds the map and popup, loads the records for a key made from an id
 * and the login type, and drawPoint keeps the drawable records in two parallel lists that share
 * the index mCount. The forward and backward buttons move mCount with wrap-around, and showPopW
 * moves the popup there and recenters the map. The popup buttons open other screens, first storing
 * the selected device in AppData when the login type is 0, and the lifecycle methods pass on to
 * the MapView.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CustomItemizedOverlay;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.MyOverlayItem;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends Activity {
	// 用来监听位置的改变
	LocationListener mLocationListener = null;
	private MapView mapView = null; // MapView 是地图主控件
	private MapController mapController = null; // 用MapController完成地图控制
	// 定义Overlay需要的Itemized类
	private CustomItemizedOverlay overlay;
	private List<Overlay> overlays;
	private ArrayList<DeviceStatusModel> locationList;//所有设备的位置信息
	private ArrayList<DeviceStatusModel> inLocationList;
	private View mPopupW;
	private Context context;
	private DeviceDAL deviceDAL;
	private AppData appData;
	private TextView carsMonitor_tittleTxt;
	private ImageView detailBtn; //详细信息
	private TextView nameTxt;
	private TextView accTxt;
	private TextView statusTxt;
	private ImageView carDetailesBtn;
	private String userStr;
	/**
	 * Coordinates are whole microdegrees: a latitude of 31.5 becomes 31500000, and the int cast
	 * drops any further fraction.
	 */
	private GeoPoint geoPoint; // 地图上的覆盖图钉位置,此坐标点以微度表示，即10的6次方
	private int latitude; // 以微度表示的整数，即10的6次方，地图上的覆盖图钉纬度位置
	private int longitude; // 以微度表示的整数，即10的6次方，地图上的覆盖图钉经度位置
	/**
	 * Holds the same entries, in the same order, as inLocationList, so one index picks both a
	 * point and its record.
	 */
	private List<GeoPoint> geoPointList;

	private int userIdInt;
	private int typeIdInt;
	private ImageView forwardBtn; // 左按钮
	private ImageView backwardBtn; // 右按钮
	private ImageView changeMapTypeBtn;	//切换地图卫星显示
	private boolean isAll = false;
	private CaseData caseData;
	private DeviceSQLiteDAL deviceSQLiteDAL;
	private int IconId;
	/**
	 * Index of the selected device in geoPointList and inLocationList, and the popup always shows
	 * this entry.
	 */
	private int mCount = 0;
	private boolean setSatellite = false;//卫星
	private boolean changeMaptype = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = (AppData) getApplication();
		// 初始化BMapManager
		if (appData.mBMapMan == null) {
			appData.mBMapMan = new BMapManager(getApplicationContext());
			appData.mBMapMan.init(new AppData.MyGeneralListener());
		}
		setContentView(R.layout.map);
		context = this;
		caseData = new CaseData();
		geoPointList = new ArrayList<GeoPoint>();
		inLocationList = new ArrayList<DeviceStatusModel>();
		typeIdInt = appData.getLoginType();		

		mapView = (MapView) findViewById(R.id.mapview_baidu); // 获取地图实例
		mapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件
		mapController = mapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放

		//图元
		overlays = mapView.getOverlays();
		
		mapController.enableClick(false);
		mapController.setZoom(15.0f);
		mPopupW = LayoutInflater.from(context).inflate(
				R.layout.maplocation_popwindowlayout_basic, null);
		// The popup is added with no point and hidden, and showPopW later gives it a position and
		// shows it.
		mapView.addView(mPopupW, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE);
		
		// Must run after mPopupW is inflated, because it looks up the popup's children, and before
		// the listeners below use detailBtn and carDetailesBtn.
		getView();
		mapView.setSatellite(false);
		forwardBtn = (ImageView) findViewById(R.id.forwardBtn);
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (geoPointList.isEmpty()) {
					return;
				}
				// Steps back with wrap-around: with 3 points and mCount 0 it moves to 2, and with
				// one point it stays at 0.
				if(mCount != 0){
					mCount = mCount - 1;
				}else{
					if(geoPointList.size()>1){
						mCount = geoPointList.size()-1;
					}else{
						mCount = 0;
					}				
				}
				
				showPopW(geoPointList.get(mCount));
				setView(mCount);
			}
		});

		backwardBtn = (ImageView) findViewById(R.id.backwardBtn);
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (geoPointList.isEmpty()) {
					return;
				}
				// Steps forward with wrap-around: with 3 points and mCount 2 it moves to 0,
				// otherwise it adds one.
				if(geoPointList.size()>1){
					if(mCount == geoPointList.size()-1){
						mCount = 0;
					}else{						
						mCount = mCount + 1;
					}
				}else{
					mCount = 0;
				}	
				
				showPopW(geoPointList.get(mCount));
				setView(mCount);
			}
		});

		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With login type 0 the selected device is copied into AppData for the next
				// screen, and for other types AppData is left as it is.
				if (typeIdInt == 0) {
					appData.setDeviceID(inLocationList.get(mCount).id);
					appData.setDeviceName(inLocationList.get(mCount).name);
				}
				Intent intent = new Intent(MapLocationActivity.this,
						TrackingTabhostActivity.class);
				startActivity(intent);
			}
		});
		
		carDetailesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (typeIdInt == 0) {
					appData.setDeviceID(inLocationList.get(mCount).id);
					appData.setDeviceName(inLocationList.get(mCount).name);
				}
				Intent intent = new Intent(MapLocationActivity.this,
						DeviceDetailActivity.class);
				startActivity(intent);
			}
		});
		
		changeMapTypeBtn = (ImageView) findViewById(R.id.changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two flags flip together, and the button shows the normal-map icon while the
				// satellite view is on.
				if (changeMaptype) {
					changeMapTypeBtn.setImageResource(R.drawable.satellitemaptype);
				}else{
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
				changeMaptype = !changeMaptype;
				
				if(!setSatellite){
					setSatellite = true;
				}else{
					setSatellite = false;
				}
				mapView.setSatellite(setSatellite);//true为卫星图，false为普通地图
			}
		});
		// If no record was drawn, geoPointList.get(0) throws, the exception is caught here, and
		// the popup stays hidden.
		try {

			deviceSQLiteDAL = new DeviceSQLiteDAL();
			if (typeIdInt == 0) {
				// With login type 0 the key comes from the user id, otherwise from the device id.
				userIdInt = appData.getUserID();
			} else {
				userIdInt = appData.getDeviceID();
			}
			// The id and the type are joined as text, so id 12 with type 0 gives "120".
			userStr = userIdInt + "" + typeIdInt;
			drawPoint(getLocationList(userStr));
			showPopW(geoPointList.get(mCount));// 显示覆盖图钉图形
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求位置数据
	 */
	private ArrayList<DeviceStatusModel> getLocationList(String userStr) {
		try {
			// If the query throws, the empty list set just before is returned, so the caller gets
			// an empty list instead of the previous one.
			locationList = new ArrayList<DeviceStatusModel>();
			locationList = deviceSQLiteDAL.getDeviceLocation(context, userStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationList;
	}

	/**
	 * 画点
	 * 
	 * @param locationList
	 */
	private void drawPoint(ArrayList<DeviceStatusModel> locationList) {
		// Clears the overlays, but the point and record lists are only appended to, which fits a
		// single call from onCreate.
		overlays.clear();
		int countInt = locationList.size();
		for (int i = 0; i < countInt; i++) {
			// Skips records with status 0 or 4, or whose latitude or longitude text is exactly
			// "0.0" or "-1.0". These are string comparisons, so "0" or "0.00" would not match.
			if ((locationList.get(i).status == 0)
					|| (locationList.get(i).status == 4)
					|| locationList.get(i).lat.equals("0.0")
					|| locationList.get(i).lng.equals("0.0")
					|| locationList.get(i).lat.equals("-1.0")
					|| locationList.get(i).lng.equals("-1.0")) {

			} else {
				IconId = caseData.returnIconInt(context, "icon", "status",
						locationList.get(i).icon, locationList.get(i).status);
				// 定义Maker坐标点
				Drawable drawMarkable;
				// The icon resource depends on the record's icon and status fields.
				drawMarkable = getResources().getDrawable(IconId);
				drawMarkable.setBounds(0, 0,
						drawMarkable.getIntrinsicWidth(),
						drawMarkable.getIntrinsicHeight());
				// 用OverlayItem准备Overlay数据
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), IconId);
				overlay = new CustomItemizedOverlay(drawMarkable, mapView);
				latitude = (int) (Double.parseDouble(locationList.get(i).lat) * 1E6); // 以微度表示，即10的6次方
				longitude = (int) (Double.parseDouble(locationList.get(i).lng) * 1E6); // 以微度表示，即10的6次方
				Log.i("status",
						locationList.get(i).status + "");
				geoPoint = new GeoPoint(latitude, longitude); // 地图上的覆盖图钉位置,此坐标点是以微度表示
				// Both lists grow together here, so their indexes stay the same.
				geoPointList.add(geoPoint);
				inLocationList.add(locationList.get(i));
				new MyOverlayItem(geoPoint, "", "", bitmap);
				ImageView imageView = new ImageView(context);
				imageView.setImageDrawable(drawMarkable);
				// The visible marker is this ImageView, centred on the point, added as a child
				// view of the map.
				mapView.addView(imageView,
						new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT, geoPoint,
								MapView.LayoutParams.CENTER));
				overlays.add(overlay);
				mapView.refresh();
			}
		}
	}

	/**
	 * 显示popWindow
	 * 
	 * @param point
	 */
	private void showPopW(GeoPoint point) {
		// Hides the popup, moves its anchor to the point, fills it for mCount and shows it again.
		// The text comes from mCount, not from the point, so callers keep the two in step.
		if (mPopupW != null) {
			mPopupW.setVisibility(View.GONE);
		}
		MapView.LayoutParams geoLp = (MapView.LayoutParams) mPopupW
				.getLayoutParams();
		geoLp.point = point;

		setView(mCount);

		// 更新图层参数
		mapView.updateViewLayout(mPopupW, geoLp);
		mPopupW.setVisibility(View.VISIBLE);
		mapController.setCenter(point);
	}

	private void setView(int index) {
		// The index must be valid for inLocationList, or get throws.
		nameTxt.setText(inLocationList.get(index).name);//设备昵称
		
		accTxt.setText("ACC状态: " + caseData.returnStr(context, "acc",
				inLocationList.get(index).acc));
		// The ACC line is hidden when acc is 0.
		if (inLocationList.get(index).acc == 0) {
			accTxt.setVisibility(View.GONE);
		} else {
			accTxt.setVisibility(View.VISIBLE);
		}
		String statusStr = caseData.returnStr(context, "status",
				inLocationList.get(index).status);
		statusTxt.setText(statusStr);
	}

	/**
	 * The title comes from the activity layout, and the other views are looked up inside the
	 * popup.
	 */
	private void getView() {
		carsMonitor_tittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		carsMonitor_tittleTxt.setVisibility(View.VISIBLE);
		carsMonitor_tittleTxt.setText(R.string.app_carsmonitorTittle);

		nameTxt = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_name);
		accTxt = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_acc);
		statusTxt = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_status);
		detailBtn = (ImageView) mPopupW.findViewById(R.id.maploc_popcarstatus_btn);
		carDetailesBtn = (ImageView) mPopupW.findViewById(R.id.maploc_popcardetail_btn);
	}
	
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mapView.destroy();
		super.onDestroy();
		Log.i("Trackinglift", "MapLocationActivityonDestroy");
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		Log.i("Trackinglift", "MapLocationActivityonPause");
	}

	@Override
	protected void onResume() {
		/** mapView 生命周期与Activity同步，当activity挂起时需调用mapView.onPause() */
		mapView.onResume();
		super.onResume();
		Log.i("Trackinglift", "MapLocationActivityonResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's state is saved in the same bundle as the activity's.
		mapView.onSaveInstanceState(outState);
		Log.i("Trackinglift", "MapLocationActivityonSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The map's state is restored from the bundle filled in onSaveInstanceState.
		mapView.onRestoreInstanceState(savedInstanceState);
		Log.i("Trackinglift", "MapLocationActivityonRestoreInstanceState");
	}

}
