/*
 * Plays back a device's recorded positions on a Baidu map as a moving car marker with a growing
 * green track. A single-thread executor fetches one segment of history through DeviceHistoryDAL
 * and posts to getDataHandler, which starts a timer service when the segment is not empty. Each
 * broadcast with the service's action reaches DevicesHistoryReceiver, and UIChangedHandler then
 * shows one point and draws a line from the previous one. deviceHistoryListBackUp holds the
 * segment being played while deviceHistoryList receives the next one, which is requested halfway
 * through and swapped in at the end. Play, Pause, Stop and the lifecycle methods start or stop the
 * service and register or unregister the receiver.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceHistoryDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceHistoryModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CustomItemizedOverlay;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.MyOverlayItem;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DevicesHistoryActivity extends Activity
{
	 private Resources res;
	
	private ImageView deviceHistoryBackBtn;// 返回按钮
	
	private TextView deviceHistoryLocationTimeTxt;// 定位时间
	private TextView deviceHistoryLatTxt;// 纬度
	private TextView deviceHistoryLonTxt;// 经度
	private TextView deviceHistorySpeedTxt;// 速度
	private TextView deviceHistoryTittleTxt;// 标题

	private ProgressDialog mProgressDialogSend;
	private AppData appData;// 提交数据类
	private CaseData caseData;// 数据转换类
	
	private ExecutorService executorService;
    private Handler getDataHandler;// 线程处理
    private Handler uiChangedHandler;// 线程处理
    
    private DeviceHistoryModel deviceHistoryM;
    
    private DeviceHistoryDAL devicehistoryDal;
    /**
     * Latest segment from the DAL; a prefetched segment waits here until UIChangedHandler copies
     * it into the backup list at the end of the current one.
     */
    private ArrayList<DeviceHistoryModel> deviceHistoryList;
    /**
     * Segment actually being played; timeCount indexes into it, and its last entry's date is the
     * start time of the next fetch.
     */
    private ArrayList<DeviceHistoryModel> deviceHistoryListBackUp;// 备份队列

    private MapView mapView;
    private MapController mapController;
    private GraphicsOverlay graphicsOverlay;
    private Projection projection;
    /**
     * Points shown so far in this playback; only the last two are read, to draw the newest line
     * piece.
     */
    private List<GeoPoint> geoPointList;
    /**
     * Set and cleared within one tick of UIChangedHandler, so it is null between ticks.
     */
    private GeoPoint geoPoint;
    /**
     * Position in integer microdegrees, as the GeoPoint constructor takes it.
     */
    private int latitude;
    private int longitude;
    private int IconId;// 图标id
    private ImageView MarkimageView;
    private CustomItemizedOverlay overlay;// 图层
    
    private String startTimeStr;// 开始时间字符串
    private String endTimeStr;// 结束时间
     private String timeZoneStr;// 时区
     private int deviceIDInt;// 车id
     private int showLBSInt;// 是否显示基站定位
     private String mapTypeStr;// 地图类型
     private int size;// geoPointList的长度
    
    /**
     * 0 means success; any other value is turned into a message by caseData.
     */
    private int state;// 状态
    private String toastStr;// 弹窗提示字符

    /**
     * Index of the next point in deviceHistoryListBackUp; reset to 0 on each swap and when Play
     * restarts after Stop.
     */
    private int timeCount = 0;//时间计数
    /**
     * Set by Stop, by the end of playback and by a failed fetch; while true, Play starts over and
     * onResume does not restart the timer.
     */
    private boolean STOP = false;//停止标记
    /**
     * Counts restarts by Play after Stop; each getDataThread records it when built, and
     * getDataHandler drops results from an older round.
     */
    private int fetchRound = 0;
    private ImageView hisPlay;
    private ImageView hisPause;
    private ImageView hisStop;
    /**
     * Null until the first non-empty segment arrives, which is why each stopService call checks it
     * first.
     */
    private Intent timerService;
   
	private DevicesHistoryReceiver devicesHisReceiver;//广播
	/**
	 * Keeps Play and onPause from registering or unregistering devicesHisReceiver twice.
	 */
	private boolean receiverRegistered = false;
	private IntentFilter filter = null;//intent过滤器
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("Trackinglift", "DevicesHistoryActivityonCreate()");
		 requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		appData = (AppData) getApplicationContext();
		
		// Created once and kept on the application object, and set up before setContentView
		// inflates the layout's MapView.
		if (appData.mBMapMan == null) {
			appData.mBMapMan = new BMapManager(getApplicationContext());
			appData.mBMapMan.init(new AppData.MyGeneralListener());
		}
		
		setContentView(R.layout.devicehistory);
		caseData = new CaseData();
		timeZoneStr = appData.getTimeZone();
		deviceIDInt = appData.getDeviceID();
		startTimeStr = appData.getStartTime();
		endTimeStr = appData.getEndTime();
		// Fixed request parameters, passed to every fetch along with the time range and time zone
		// from appData.
		showLBSInt = 0;
		mapTypeStr = "Baidu";
		geoPointList = new ArrayList<GeoPoint>();
		deviceHistoryListBackUp = new ArrayList<DeviceHistoryModel>();
		mapLayout = (LinearLayout) findViewById(R.id.maplayout);
		mapLayout.setVisibility(View.VISIBLE);
		res = getResources();
		getView();// 获取控件
		
		// 百度地图
		mapView = (MapView) findViewById(R.id.deviceHistoryMapview_baidu);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		
		/* 显示自定义图片百度地图图层 */
		MarkimageView = new ImageView(this);// 初始化定位图标
		// 添加定位图层
		mapView.addView(MarkimageView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.CENTER));
		// 增加标注图层
		overlay = new CustomItemizedOverlay(getResources().getDrawable(R.drawable.car_27),
				mapView);
		mapView.getOverlays().add(overlay);
        // 增加图形显示层
		graphicsOverlay = new GraphicsOverlay(mapView);
		// The track lines go on this graphics layer, above the marker overlay added just before
		// it.
		mapView.getOverlays().add(graphicsOverlay);
		projection = mapView.getProjection();// 修改点到像素的转化
		mapController.setZoom(16);// 设置等级
		
		// Fetches run on this pool one at a time, as they share devicehistoryDal. Results come back
		// through getDataHandler, which was created on the main thread, so UI updates stay on the
		// main thread.
		executorService = Executors.newSingleThreadExecutor();// 线程池声明
		
		devicehistoryDal = new DeviceHistoryDAL();
		// getDataHandler gets one message per finished fetch, uiChangedHandler one per timer
		// broadcast.
		getDataHandler = new getDataHandler();
        uiChangedHandler = new UIChangedHandler();
        
        // This first fetch runs in round 0; getDataHandler dismisses the dialog shown below once
        // its result comes back.
        executorService.submit(new getDataThread());
        
     // 加载进度条
 		mProgressDialogSend = new ProgressDialog(this);
 		mProgressDialogSend.setMessage((String) res
 				.getText(R.string.app_dialog_loading));
 		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
 		mProgressDialogSend.show();
 		
 		//播放
 		hisPlay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try 
				{
					// After Stop, Play starts from scratch: a new round makes any fetch still
					// running be ignored, the original time range is reloaded, and the map and all
					// lists are cleared before a new fetch is queued.
					if (STOP) 
					{
						STOP = false;
						fetchRound++;
						// devicesHisReceiver and filter are made in onResume, which has run before
						// the screen can take clicks.
						if (!receiverRegistered) registerReceiver(devicesHisReceiver, filter);
						receiverRegistered = true;
						timeCount = 0;
						startTimeStr = appData.getStartTime();
						endTimeStr = appData.getEndTime();
						graphicsOverlay.removeAll();
				        overlay.removeAll();
				        mapView.refresh();
				        geoPointList.clear();
				        deviceHistoryList.clear();
				        deviceHistoryListBackUp.clear();
				        // This getDataThread records the incremented round, so only its result is
				        // accepted.
				        executorService.submit(new getDataThread());
				        
				        // 加载进度条
				 		mProgressDialogSend = new ProgressDialog(DevicesHistoryActivity.this);
				 		mProgressDialogSend.setMessage((String) res
				 				.getText(R.string.app_dialog_loading));
				 		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				 		mProgressDialogSend.show();
						
		 			}
					else
					{
						// When not stopped, Play only re-registers the receiver if Pause took it
						// away. Ticks from the still-running service then move playback forward
						// again from the current timeCount.
						if (!receiverRegistered) registerReceiver(devicesHisReceiver, filter);
						receiverRegistered = true;
						Log.i("STOP",STOP+"");
					}
					Log.i("Button Play", "Play");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});

		//暂停
		hisPause.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{

					// The timer service keeps running; only its ticks stop reaching the activity,
					// so timeCount stays where it was. Pressing Pause twice makes
					// unregisterReceiver throw IllegalArgumentException, which the catch logs.
					unregisterReceiver(devicesHisReceiver);
					receiverRegistered = false;
					Log.i("Button Pause", "Pause");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
		
		//停止
		hisStop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Stop ends the service, so ticks stop even though the receiver stays
					// registered; the drawn track stays until Play clears it.
					if(timerService!=null)
					{
						stopService(timerService);
		    		}
					STOP = true;
					Log.i("Stop", STOP+"");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
		
		// 返回按钮
		deviceHistoryBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
 		
		}
    
      private LinearLayout mapLayout;
      // 获取控件

   	private void getView() {
   		hisPlay = (ImageView) findViewById(R.id.hisPlay);
   		hisPause = (ImageView) findViewById(R.id.hisPause);
   		hisStop = (ImageView) findViewById(R.id.hisStop);
   		deviceHistoryLocationTimeTxt = (TextView) findViewById(R.id.deviceHistoryLocationTime);
   		deviceHistoryLatTxt = (TextView) findViewById(R.id.deviceHistoryLat);
   		deviceHistoryLonTxt = (TextView) findViewById(R.id.deviceHistoryLon);
   		deviceHistorySpeedTxt = (TextView) findViewById(R.id.deviceHistorySpeed);
   		deviceHistoryTittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
   		deviceHistoryTittleTxt.setVisibility(View.VISIBLE);
   		deviceHistoryTittleTxt.setText(appData.getDeviceName());// 车名
   		deviceHistoryBackBtn = (ImageView) findViewById(R.id.main_title_button_left);// 返回按钮

   		deviceHistoryBackBtn.setVisibility(View.VISIBLE);
   		deviceHistoryBackBtn.setImageResource(R.drawable.back_btn);// 返回图片

   	}

   	// 填充字段
   	private void setView() {
   		// 定位时间
   		deviceHistoryLocationTimeTxt.setText(deviceHistoryM.date);
   		// 纬度
   		deviceHistoryLatTxt.setText(res
   				.getString(R.string.popcarstatus_la)
   				+ deviceHistoryM.lat);
   		// 经度
   		deviceHistoryLonTxt.setText(res
   				.getString(R.string.popcarstatus_lo)
   				+ deviceHistoryM.lng);
   		// 速度
   		deviceHistorySpeedTxt.setText(res
   				.getString(R.string.popcarstatus_speed)
   				+ deviceHistoryM.speed + res.getString(R.string.app_unit));

   	}
   	
	// 线程处理器
	class getDataHandler extends Handler {
		/**
		 * This handles the result of one fetch. State 0 means success, and any other state closes
		 * the screen with a message for that state. A fetch sent before Play started over is
		 * dropped.
		 */
		public void handleMessage(Message msg) {
			// For example, a fetch queued in round 0 that finishes after Play raised fetchRound to
			// 1 is ignored here.
			if (msg.arg1 != fetchRound) return;
			try {
				// The DAL object is shared with the fetch thread; its state and list are read only
				// after that thread has posted this message.
				state = devicehistoryDal.returnState();// 获得状态
				mProgressDialogSend.dismiss();

				if (state == 0) {
					deviceHistoryList = devicehistoryDal.returnDeviceHistoryList();// 取得列表
					Log.i("deviceHistoryList.size",deviceHistoryList.size()+"");
					// During playback this also runs for each prefetched segment; starting a
					// running service again just delivers another start request to it.
					if (deviceHistoryList.size() != 0) {
						startTimeService();
					}
				} else {
					toastStr = caseData.returnStr(DevicesHistoryActivity.this, "state", state);
					// finish() only schedules closing, so the toast below can still use this
					// context.
					DevicesHistoryActivity.this.finish();
					Toast.makeText(DevicesHistoryActivity.this, toastStr, 5000).show();
				}
			} catch (Exception ex) {
				// What happens after a failure depends on how far playback has got, as the three
				// branches below show.
				ex.printStackTrace();
				
				//备份队列为空时停止
				if (deviceHistoryListBackUp.size() == 0) {
							

					// Nothing has been buffered yet, so the screen closes with an error.
					if(timerService!=null)
				    {
						stopService(timerService);
					}
					if (mProgressDialogSend.isShowing()) {
						mProgressDialogSend.dismiss();
					}
					Toast.makeText(DevicesHistoryActivity.this,
							res.getString(R.string.deviceshistory_error_stop), 5000).show();
					STOP=true;
					DevicesHistoryActivity.this.finish();
				}
				
				//播放到备份队列最后一个元素时停止
				else if (timeCount == deviceHistoryListBackUp.size() - 1) {
					// The failure came at the last buffered point, so nothing is left to play and
					// the screen closes.
					deviceHistoryList.clear();
					if(timerService!=null)
				    {
						stopService(timerService);
					}
					Toast.makeText(DevicesHistoryActivity.this,
							res.getString(R.string.deviceshistory_error_stop), 5000).show();
					STOP=true;
					DevicesHistoryActivity.this.finish();
				}else{
					//从备份队列最后一个时间点重新请求
					deviceHistoryList.clear();
					// Points are still buffered, so the fetch is retried from the date of the last
					// one; with 10 buffered points, the 10th point's date becomes the start time.
					startTimeStr = deviceHistoryListBackUp.get(
							deviceHistoryListBackUp.size() - 1).date;
					executorService.submit(new getDataThread());
				}
			}
		}
	}
	
	// 线程
	class getDataThread implements Runnable {
		/**
		 * Field initialisers run when the runnable is built on the main thread, not when the pool
		 * runs it, so this captures the round current at submit time.
		 */
		private final int round = fetchRound;

		public void run() {
			try {
				// Blocks this pool thread while the DAL loads the segment; the data stays in
				// devicehistoryDal and only the round travels in the message.
				devicehistoryDal.getDeviceData(DevicesHistoryActivity.this, deviceIDInt, 
						startTimeStr,
						endTimeStr, timeZoneStr,showLBSInt,mapTypeStr);
				Log.i("getDataThread devicehistoryDal.startTimeStr",startTimeStr+"          "+endTimeStr);
				Message msg = getDataHandler.obtainMessage();
				msg.arg1 = round;
				getDataHandler.sendMessage(msg);
			} 
			
			catch (Exception ex) {
				// If the fetch throws, no message is sent, so the loading dialog stays up and no
				// retry is made.
				ex.printStackTrace();
			}
		}
	}
	
	// 线程处理器
	class UIChangedHandler extends Handler {
		/**
		 * Runs once per timer tick and shows one point of the backup list.
		 */
		public void handleMessage(Message msg) {
			try {
				/*
             	 *备份队列为空或已播放到最后一个元素时,
             	 *把历史数据的列表deviceHistoryList复制到deviceHistoryListBackUp(备份)并从头播放
             	 */
				if(deviceHistoryListBackUp.size() == 0 || timeCount == deviceHistoryListBackUp.size() - 1){
					Log.i("count","size="+deviceHistoryListBackUp.size()+",timeCount="+timeCount);
					deviceHistoryListBackUp.clear();
					deviceHistoryListBackUp.addAll(deviceHistoryList);
					timeCount = 0;
					// A copied segment of exactly two entries empties deviceHistoryList, so unless
					// a later fetch refills it, the next swap copies nothing, n becomes 0 and that
					// tick reports the end.
					if(deviceHistoryList.size()==2){
						deviceHistoryList.clear();
					}
				}
				
				int n = deviceHistoryListBackUp.size();
				Log.i("count","timecount="+timeCount+",n="+n);
				// False only when the swap left the backup empty, since at the last index
				// timeCount is reset to 0 before this test.
				if (timeCount < n) {
					deviceHistoryM = deviceHistoryListBackUp.get(timeCount);
					
					// 车辆图标
					IconId = caseData.returnIconInt(DevicesHistoryActivity.this,
							"icon", "status", deviceHistoryM.icon, 1);
					Drawable drawable = getResources().getDrawable(IconId);
					MarkimageView.setImageDrawable(drawable);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							IconId);

					// 地图坐标转换
					latitude = (int) (Double.parseDouble(deviceHistoryM.lat) * 1E6);
					longitude = (int) (Double.parseDouble(deviceHistoryM.lng) * 1E6);
					// geoPoint is set back to null at the end of this block, so each tick that
					// gets this far enters it.
					if (geoPoint == null) {
						// 清除图层
						overlay.removeAll();
						
						geoPoint = new GeoPoint(latitude, longitude);
						
						int latSpan = mapView.getLatitudeSpan();
						int lngSpan = mapView.getLongitudeSpan();
						Log.e("Span",(latitude - latSpan/2)+" <=====> "+(latitude-lngSpan/2));
						// 填充车辆信息
						setView();
						// The map recentres on every point, keeping the car in view.
						mapController.animateTo(geoPoint);

						MyOverlayItem overlayItem = new MyOverlayItem(geoPoint,
								"", "", bitmap);
						// 定位图标
						overlayItem.setMarker(drawable);
						MapView.LayoutParams geoLpMarkView = (MapView.LayoutParams) MarkimageView
								.getLayoutParams();
						//设置定位坐标
						geoLpMarkView.point = geoPoint;
						
						//更新定位图标位置
						mapView.updateViewLayout(MarkimageView,geoLpMarkView);
                        //轨迹坐标添加
						geoPointList.add(geoPoint);
						//刷新显示
						mapView.refresh();
						geoPoint = null;
					}

					size = geoPointList.size();
					// The track grows by one line piece per tick; the first point of a playback
					// draws nothing.
					if (size >= 2) {
						graphicsOverlay.setData(drawLine(geoPointList.get(size - 1),
								geoPointList.get(size - 2)));
						mapView.refresh();
					}
				}else{
				//数据播放结束
					Toast.makeText(DevicesHistoryActivity.this,
							"播放结束", Toast.LENGTH_SHORT).show();
					
					if(timerService!=null)
					{
						stopService(timerService);
		    		}
					STOP = true;
				}
				
				//播放到一半时提前获取下一段数据
				if(timeCount == (int)Math.ceil(n/2) && n>0){
					// n/2 is integer division before Math.ceil sees it, so with n = 5 the next
					// segment is requested on the tick where timeCount is 2, starting from the
					// date at index 4.
					startTimeStr = deviceHistoryListBackUp.get(
							n - 1).date;
					executorService.submit(new getDataThread());
				}
				
				timeCount++;
			} catch (Exception e) {
				// A failure anywhere above skips timeCount++, so the next tick tries the same
				// index again.
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Draws a whole list at once, one two-point line per neighbouring pair with a refresh after
	 * each; 0 or 1 points draw nothing.
	 */
	public void showLine(List<GeoPoint> list) {
		for (int i = 1; i < list.size(); i++) {
			graphicsOverlay.setData(drawLine(list.get(i - 1),
					list.get(i)));
			mapView.refresh();
		}
	}
	
	  /**
	   * Builds an opaque green line of width 5 from start to end, ready for the graphics overlay.
	   */
	  public Graphic drawLine(GeoPoint start,GeoPoint end){
		  Geometry lineGeometry = new Geometry();//空间点串
		  GeoPoint[] linePoints = new GeoPoint[2];//点串集合
		  linePoints[0] = start;
		  linePoints[1] = end;
		  lineGeometry.setPolyLine(linePoints);//点串设置
		  
		  //设置样式
		  Symbol lineSymbol = new Symbol();
		  Symbol.Color lineColor = lineSymbol.new Color();
		  lineColor.red   = 0;
		  lineColor.green = 255;
		  lineColor.blue  = 0;
		  lineColor.alpha = 255;//透明的话看不到了
		  lineSymbol.setLineSymbol(lineColor, 5);//线宽
		  //生成Graphic对象
		  Graphic lineGraphic = new Graphic(lineGeometry,lineSymbol);
		  return lineGraphic;
	  }
	  
	  /**
	     * 广播接收器
	     */
	    public class DevicesHistoryReceiver extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Each matching broadcast becomes one empty message, and UIChangedHandler advances
				// one point per message.
				if (intent.getAction().equals("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.DeviceHistory")) {
					Message msg = uiChangedHandler.obtainMessage();
					uiChangedHandler.sendMessage(msg);

				}

			}
		}
	    
		/**
		 * Starts the service by an implicit intent carrying the action the receiver listens for;
		 * the intent is kept so every stop path can pass it to stopService.
		 */
		private void startTimeService() {
			Log.i("MainActivity.startTimeService", "In");
			timerService = new Intent(
					"com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.DeviceHistory");
			startService(timerService);
		}
	    
	@Override
	protected void onResume() {
		Log.i("Trackinglift", "DevicesHistoryActivityonResume()");
		try {

			mapView.setVisibility(View.VISIBLE);
			mapView.onResume();// 让地图进入运行状态

		
			// The timer is restarted only if data is already buffered and Stop was not pressed. On
			// the first resume nothing is buffered yet, and getDataHandler starts it after the fetch.
			if(deviceHistoryListBackUp.size()!=0 && !STOP){
				startTimeService();
			}
        // A new receiver and filter are made on each resume, replacing the ones unregistered in
        // onPause; Play and Pause use these instances.
        devicesHisReceiver= new DevicesHistoryReceiver();
		     
			
			/**
			 * 
			 * 动态注册广播接收器
			 */
			filter = new IntentFilter();
			filter.addAction("com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.DeviceHistory");
			
			// Registering again here means playback stopped with Pause carries on after the screen
			// returns, as long as the timer was restarted above.
			registerReceiver(devicesHisReceiver, filter);
			receiverRegistered = true;
		
			System.out.println("DeviceHistoryActivity --->onResume");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("Trackinglift", "DevicesHistoryActivityonPause()");
		try {
			mapView.setVisibility(View.INVISIBLE);
			mapView.onPause();// 暂停地图运行状态

			// Checked first because Pause may already have unregistered it.
			if (receiverRegistered) unregisterReceiver(devicesHisReceiver); //当暂停时停止广播接受
			receiverRegistered = false;
			

			if(timerService!=null)
			{
				// Ticks stop while the screen is hidden; onResume restarts the service if points
				// remain buffered and Stop was not pressed.
				stopService(timerService); //当暂停时停止service
    		}
   			

			
			System.out.println("DeviceHistoryActivity --->onPause");

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("Trackinglift", "DevicesHistoryActivityonDestroy()");
		try {
			Log.i("DeviceHistoryActivity", "In");
			// The receiver was already unregistered in onPause, which runs before onDestroy.
			mapView.destroy();
			
			if(timerService!=null)
			{
				stopService(timerService);
    		}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
