/*
 * Shows a Baidu map for one device and lets the user set and clear a circular geofence around it.
 * At start and on reset, AsyncGetLoc fetches the device position in the background, and
 * addRedOItem places a red marker there and draws a translucent green circle around it. Tapping
 * the map moves the circle centre to the tapped point and adds a blue marker there. The seek bar
 * sets the radius in steps of radiusUnit metres. Confirm sends the centre and radius through
 * SendGeoFenceDAL, and reset deletes the fence through DelectGeoFenceDAL. geoPointCircle,
 * radiusInt and the shared progress dialog tie these paths together, and each background task
 * dismisses the dialog when it finishes.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DelectGeoFenceDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetLocationDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.SendGeoFenceDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CustomItemizedOverlay;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.List;

public class GeoFecneMapSet extends Activity{
	//地图模块-------------------------------------
	private MapView mapView;
	private MapController mapController;
	private AppData appData;
    private GraphicsOverlay graphicsOverlay;//画圆
    /**
     * Holds the device position from the last location fetch; tapping the red marker moves the
     * circle centre back to it.
     */
    private GeoPoint geopoint;//存储设备的位置
    /**
     * The current fence centre: it starts at the device position and is replaced by any tapped map
     * point; drawCircle and AsyncSendGeoFence both read it.
     */
    private GeoPoint geoPointCircle;//所画圆的中心点
    /**
     * Holds the single red device marker; addRedOItem swaps in a new instance on each location
     * load.
     */
    private OverItemT overItemT;//继承ItemizedOverlay类，管理图层
    /**
     * Holds the blue marker for a chosen centre; it is cleared before each new item is added, so
     * it keeps at most one.
     */
    private CustomItemizedOverlay pointoverlay;///添加OverlayItem集合
    private Drawable marker;//实例化一个叠加层资源
    private int overlayItemCount = 0;
	//-------------------------------------------------
	private Context context;	
	private TrackingModel trackingModel;
	private GetLocationDAL getLoc;
	/**
	 * Seek bar steps, not metres: the radius in metres is radiusInt*radiusUnit, so a value of 3
	 * gives 300 m.
	 */
	private int radiusInt = 1;//圆半径。1=100M
	private int radiusUnit = 100;//半径单位
	private SeekBar radiusSeekBar;//滚动条控件
	private TextView radiusTxt;//当前半径显示框
	private Button comfirmBtn;
	private Button resetBtn;
	private int deviceInt;
	private String timeZoneStr;
	private double latDou = 0;
	private double lngDou = 0;
	private ImageView backBtn;
	private TextView tittleCenterTxt;
	
	private ProgressDialog mProgressDialogSend;//进度条
	private SendGeoFenceDAL sendGeoFenceDAL;
	private DelectGeoFenceDAL delectGeoFenceDAL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Trackinglift","GeoFecneMapSetonCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appData = (AppData)getApplicationContext();
		// The map manager is created and initialised before setContentView inflates the MapView,
		// and it is kept in the application object so it is built only once.
		if(appData.mBMapMan == null){
        	appData.mBMapMan = new BMapManager(getApplicationContext());
    		appData.mBMapMan.init( new AppData.MyGeneralListener());
        }
		setContentView(R.layout.geofenceset);
		context = this;
		trackingModel = new TrackingModel();
		getLoc = new GetLocationDAL();
		sendGeoFenceDAL = new SendGeoFenceDAL();
		delectGeoFenceDAL = new DelectGeoFenceDAL();
		deviceInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		
		//地图初始化
		mapView = (MapView) findViewById(R.id.geofenceMapview_baidu);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
	    mapController.setZoom(15.0F);
	    mapController = mapView.getController();
	    //叠加的容器
	    graphicsOverlay = new GraphicsOverlay(mapView);//画线画图的层
        mapView.getOverlays().add(graphicsOverlay);
        pointoverlay = new CustomItemizedOverlay(
        		this.getResources().getDrawable(R.drawable.iconmarka_blue),mapView);//添加OverlayItem的层
        mapView.getOverlays().add(pointoverlay);
	    //标题	
		tittleCenterTxt = (TextView)findViewById(R.id.main_title_textview_center);
		tittleCenterTxt.setText(R.string.app_geofence);
		tittleCenterTxt.setVisibility(View.VISIBLE);
		//返回按钮
		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setImageResource(R.drawable.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}		
		});
		//滚动条
		radiusSeekBar = (SeekBar) findViewById(R.id.geoFenceSeekBar);
        radiusSeekBar.setProgress(radiusInt);
        radiusTxt = (TextView) findViewById(R.id.geoFence_SeekBar_CurrentTxt);
        // With the starting value of 1 this shows "100M".
        radiusTxt.setText(String.valueOf(radiusInt*radiusUnit)+"M");
        //确认按钮
        comfirmBtn = (Button) findViewById(R.id.geoFenceComfirmBtn);
        comfirmBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// AsyncSendGeoFence reads geoPointCircle, which is set only after a location has
				// loaded or the map has been tapped; until then there is nothing to send.
				if (geoPointCircle == null) {
					Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
					return;
				}
				new AsyncSendGeoFence().execute(0);
				mProgressDialogSend.show();			
			}
        	
        });
        //解除按钮
        resetBtn = (Button) findViewById(R.id.geoFenceResetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Clears the circle and the blue marker; the fresh location fetch then redraws the
				// red marker and the circle at the device position.
				graphicsOverlay.removeAll();//移除所有画的圆
				pointoverlay.removeAll();//清除所有OverlayItem，即红标注
				new AsyncGetLoc().execute(0);
				mProgressDialogSend.show();
				// The fetch and the delete run at the same time and both dismiss the one dialog,
				// so it closes when the first of them finishes.
				new AsyncDelectGeoFence().execute(0);
			}
        	
        });
        
        mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		// The task is started before the dialog below is built. Its onPostExecute runs on the main
		// thread only after onCreate returns, so mProgressDialogSend exists by then.
		new AsyncGetLoc().execute(0);
		//正在发送进度条
		mProgressDialogSend = new ProgressDialog(context);
		mProgressDialogSend.setMessage(getString(R.string.app_dialog_sending));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(false);
		mProgressDialogSend.show();
		//滑动条监听
		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
			}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
            	// The progress value is taken directly as the step count: progress 0 gives a 0 m
            	// circle, and progress 5 gives 500 m and the label "500M".
            	radiusInt = progress;	
            	graphicsOverlay.removeAll();//清除画图层
            	graphicsOverlay.setData(drawCircle());//重画圆
            	mapView.refresh();
            	radiusTxt.setText(String.valueOf(radiusInt*radiusUnit)+"M");
            }
		});
	}
	
	
	/**
	 * Builds the circle from the current geoPointCircle and radiusInt, so it must be called again
	 * whenever either changes. The fill is pure green with alpha 126 out of 255, about half
	 * transparent.
	 */
	public Graphic drawCircle(){//画圆的方法，以geoPointCircle为圆心
		Geometry circleGeometry = new Geometry();//实例化几何图形
		circleGeometry.setCircle(geoPointCircle, radiusInt*radiusUnit);//设置圆心和半径
		Symbol circleSymbol = new Symbol();//设置样式
		Symbol.Color circleColor = circleSymbol.new Color();//实例化一个颜色
		circleColor.red=0;//填充画面颜色
		circleColor.green=255;
		circleColor.blue=0;
		circleColor.alpha=126;//透明度
		circleSymbol.setSurface(circleColor, 1, 3);
		Graphic circleGraphic = new Graphic(circleGeometry, circleSymbol);
		return circleGraphic;
	}
	
	private void addRedOItem(){//添加标注，新建maker点
		// Baidu GeoPoints use integer microdegrees: a latitude of 22.5 becomes 22500000.
		geopoint = new GeoPoint((int)(latDou*1E6), (int)(lngDou*1E6));//先创建一个GeoPoint对象
		this.geoPointCircle = geopoint;//生成geoPointCircle初始值，即中心点
		marker = this.getResources().getDrawable(R.drawable.iconmarka_red);//实例化一个叠加层资源
		// Removes the previous red-marker layer before a new one is made.
		mapView.getOverlays().remove(overItemT);
		overItemT = new OverItemT(marker,mapView);//创建Itemize叠加层容器
        OverlayItem item = new OverlayItem(geopoint,"","");//创建叠加层覆盖物
        overItemT.addItem(item);//加入叠加层
        // It replaces the red-marker layer of an earlier call, so one stays on the map.
        mapView.getOverlays().add(overItemT);//图层加入叠加层
        // Draws the circle at the new centre without clearing the old one first; reset has already
        // cleared it, and on the first load nothing has been drawn yet.
        graphicsOverlay.setData(drawCircle());
		mapView.refresh();//刷新地图
		mapController.setCenter(geopoint);
		mapController.animateTo(geopoint);
		
	}
	
	private class OverItemT extends ItemizedOverlay<OverlayItem>{//叠加管理层 标注的马克点
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        public OverItemT(Drawable marker,MapView mapview){
        	super(marker,mapview);
        }
    	
	    /**
	     * Tapping the red device marker resets the fence centre to the device position and redraws
	     * the blue marker and the circle there.
	     */
	    protected boolean onTap(int index) {//重写基类ItemizedOverlay的ontap方法
	    	geoPointCircle = geopoint;//将设备位置geopoint赋值给geoPointCircle
	   	    //更新标注，这里注意清除标注时候，pointoverlay也要添加
	        //1，清除之前的点
   	        pointoverlay.removeAll();
	        //2，加入新添加点
	        OverlayItem item = new OverlayItem(geoPointCircle,"","");//创建叠加层覆盖物
	        pointoverlay.addItem(item);
	        //画圆，注意此处要清除图层，**************
		    graphicsOverlay.removeAll();//remove掉之前的
		    graphicsOverlay.setData(drawCircle());//重画
		    mapView.refresh();
		    mapController.setCenter(geoPointCircle);
			mapController.animateTo(geoPointCircle);
	    	Log.i("mapView.getOverlays()", String.valueOf(mapView.getOverlays().size()));
	    	return true;
	    	}
	    @Override
	    public boolean onTap(GeoPoint p,MapView mapview){//重写基类的ontap
	    	Log.i(" Loc ", "p.Lat:"+p.getLatitudeE6()+"<=================>p.Lng:"+p.getLongitudeE6());
	    	radiusSeekBar.setEnabled(true);//启用滚动条
	    	geoPointCircle = p;//将单击的地方的点赋给geoPointCircle
	    	//更新标注，这里注意清除标注时候，pointoverlay也要添加
	        //1，清除之前的点
	        pointoverlay.removeAll();
	        //2，加入新添加点
	        OverlayItem item = new OverlayItem(geoPointCircle,"","");//创建叠加层覆盖物
	        pointoverlay.addItem(item);
	        //画圆，注意此处要清除图层，**************
	    	graphicsOverlay.removeAll();//remove掉之前的
		    graphicsOverlay.setData(drawCircle());//重画
	    	mapview.refresh();
	    	mapController.animateTo(geoPointCircle);
	    	// Returns the base class result rather than true, so the base class decides whether
	    	// the tap counts as handled.
	    	return super.onTap(p,mapview);
	    }
	}
	
	@Override
    protected void onResume(){
		Log.i("Trackinglift","GeoFecneMapSetonResume");
    	mapView.setVisibility(View.VISIBLE);
		// Passes the activity lifecycle on to the MapView, which the Baidu SDK requires so the map
		// can resume and pause its rendering.
		mapView.onResume();
		super.onResume();
    }
    
	@Override
    protected void onPause(){
		Log.i("Trackinglift","GeoFecneMapSetonPause");
    	mapView.setVisibility(View.INVISIBLE);
		mapView.onPause();
		super.onPause();
    }
    
    @Override
    protected void onDestroy(){
    	Log.i("Trackinglift","GeoFecneMapSetonDestroy");
    	// Frees the map view's resources when the activity ends.
    	mapView.destroy();
    	super.onDestroy();
    }

	
	class AsyncGetLoc extends AsyncTask<Integer,Integer,TrackingModel>
	{
		protected TrackingModel doInBackground(Integer... params) {
			try {
				getLoc.getDeviceLocData(context, deviceInt, timeZoneStr,"Baidu");//地图类型
				// The result is stored in the field trackingModel and also returned, and
				// onPostExecute reads it through its parameter of the same name.
				trackingModel=getLoc.returnTrackingModel();
			} catch (Exception e) {
				// No reply from the server: onPostExecute shows No Data.
				return null;
			}
			return trackingModel;
		}  
        protected void onPostExecute(TrackingModel trackingModel) { 
		    try {
		    // A null model or a coordinate string that cannot be parsed throws an exception here.
		    // The catch then shows the toast and still closes the dialog, so the map keeps no
		    // marker.
		    latDou = Double.parseDouble(trackingModel.latitude);
		    lngDou = Double.parseDouble(trackingModel.longitude);
		    addRedOItem();	
		    mProgressDialogSend.dismiss();
		    }catch (Exception e){
			    Toast.makeText(context,"No Data", 5000).show();
			    mProgressDialogSend.dismiss();
		    }
		}
	}
	
	class AsyncSendGeoFence extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			// Turns microdegrees back into decimal degrees, so 22500000 becomes "22.5".
			String latStr = String.valueOf(geoPointCircle.getLatitudeE6()/ 1E6);
			String lngStr = String.valueOf(geoPointCircle.getLongitudeE6()/ 1E6);
			// geoPointCircle and radiusInt are read on the background thread when the task runs.
			// The radius is sent as the step count radiusInt, not as the metre value.
			sendGeoFenceDAL.sendGeoFence(context, deviceInt, latStr, lngStr, radiusInt);
			try {
				// If reading the server reply throws, the task returns the localized
				// cannot-connect text instead, and the toast shows it.
				return sendGeoFenceDAL.returnStateStr(context);
			} catch (Exception e) {
				return getString(R.string.login_not_connect_host);
			}
		}

		protected void onPostExecute(String resultStr) {
			try {
				Toast.makeText(context, resultStr, 5000).show();
				mProgressDialogSend.dismiss();
			} catch (Exception e) {
				Toast.makeText(context, "Wrong", 5000).show();
				mProgressDialogSend.dismiss();
			}
		}
	}
	
	class AsyncDelectGeoFence extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... arg0) {
			// Deletes the fence for the current device only; the map has already been cleared on
			// the UI thread.
			delectGeoFenceDAL.delectGeoFence(context, deviceInt);
			try {
				return delectGeoFenceDAL.returnStateStr(context);
			} catch (Exception e) {
				return getString(R.string.login_not_connect_host);
			}
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try{
				Toast.makeText(context, resultStr, 5000).show();
				mProgressDialogSend.dismiss();
			} catch (Exception e){
				Toast.makeText(context, "Wrong", 5000).show();
				mProgressDialogSend.dismiss();
			}
		}
	}
	
}
