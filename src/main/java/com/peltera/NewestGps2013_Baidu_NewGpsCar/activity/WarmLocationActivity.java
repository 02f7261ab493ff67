/*
 * Shows where one record, identified by the ExceptionID extra, took place. A background task
 * fetches a "lat,lon" string and a matching address, then the point is marked on a Baidu MapView
 * and the address text is shown. onCreate makes sure the shared BMapManager in AppData exists,
 * sets up the map and a reusable marker overlay, shows a progress dialog and starts the task.
 * onPostExecute dismisses the dialog on each of its paths. Map lifecycle calls are forwarded from
 * onPause, onResume and onDestroy.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetAddressDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetWarmLocationDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CustomItemizedOverlay;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.Locale;

public class WarmLocationActivity extends Activity{

	private GetWarmLocationDAL getWarmLocationDAL;
	private GetAddressDAL getAddressDAL;
	private ImageView warmLocationBackBtn;	
	private TextView warmLocationAddressTxt;
	private int exceptionId;
	private String resultStr;
	private double latDou, lonDou;
	private ProgressDialog mProgressDialogDownload;
	private AsyncTask<Integer, Integer, String> asyncGetData;
	private Resources res;
	private String LanguageStr;
	private TextView tittleTxt;
	private GeoPoint geoPoint;
	private AppData appData;
	private MapView mapView;
	private MapController mapController;	
	private CustomItemizedOverlay pointoverlay;
	private Drawable marker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appData = (AppData)getApplication();
		// The manager lives in AppData and is created and initialised only the first time, before
		// setContentView inflates the layout holding the MapView; later screens reuse it.
		if (null == appData.mBMapMan)
		{
			appData.mBMapMan = new BMapManager(getApplicationContext());
			appData.mBMapMan.init(new AppData.MyGeneralListener());
		}

		setContentView(R.layout.warmlocation);
		res = getResources();
		
		getWarmLocationDAL = new GetWarmLocationDAL();
		getAddressDAL = new GetAddressDAL();
		// Language for the address lookup: zh becomes zh-CN and en becomes en-US, while any other
		// code, such as fr, is passed on unchanged.
		LanguageStr = Locale.getDefault().getLanguage();
		if (LanguageStr.equals("zh"))
		{
			LanguageStr = "zh-CN";
		}
		else if (LanguageStr.equals("en"))
		{
			LanguageStr = "en-US";
		}
		
		// Defaults to 0 when the extra is missing; the id is sent as it is to the location
		// request.
		exceptionId = getIntent().getIntExtra("ExceptionID", 0);
		
		warmLocationBackBtn = (ImageView)findViewById(R.id.main_title_button_left);
		warmLocationBackBtn.setImageResource(R.drawable.back_btn);
		warmLocationBackBtn.setVisibility(View.VISIBLE);
		
		warmLocationAddressTxt = (TextView)findViewById(R.id.warmLocationAddress);
		tittleTxt = (TextView)findViewById(R.id.main_title_textview_center);
		tittleTxt.setText(R.string.app_warmlocation);
		tittleTxt.setVisibility(View.VISIBLE);
		
		mapView = (MapView)findViewById(R.id.warmLocation_MapView_baidu);
		mapView.setBuiltInZoomControls(true);		
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		//创建Overlay 
		pointoverlay= new CustomItemizedOverlay(getResources().getDrawable(R.drawable.iconmarka_red), mapView);
		mapView.getOverlays().add(pointoverlay);
		
		warmLocationBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		mProgressDialogDownload = new ProgressDialog(this);
		mProgressDialogDownload.setMessage((String)res.getText(R.string.app_dialog_getdata));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable lets the user dismiss the spinner with back; the task keeps running, and the
		// later dismiss in onPostExecute then does nothing.
		mProgressDialogDownload.setCancelable(true);
		mProgressDialogDownload.show();
		
		asyncGetData = new AsyncGetData().execute(0);
	}
	
	
	class AsyncGetData extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... integers)
		{
			try
			{
				getWarmLocationDAL.getWarmLocationData(WarmLocationActivity.this, exceptionId);
				resultStr = getWarmLocationDAL.returnWarmLocationStr();
				// The location comes as comma-separated latitude and longitude, such as
				// "31.2,121.4", and both parts go as strings to the address lookup; a null result
				// or a string without a comma throws and falls to the catch.
				String[] dataStr = resultStr.split(",");
				getAddressDAL.getAddressData(WarmLocationActivity.this, dataStr[0], dataStr[1], LanguageStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// The value "0,0" makes onPostExecute show the no-location toast instead of a
				// marker.
				resultStr = "0,0";
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String string)
		{			
			try
			{
				String[] dataStr = string.split(",");
				String latStr = dataStr[0];
				String lonStr = dataStr[1];
				
				latDou = Double.parseDouble(latStr);
				lonDou = Double.parseDouble(lonStr);
				// Both values 0, or both -1, are treated as no location; a pair with only one such
				// value, like 0,5, is still plotted.
				if((latDou==0&&lonDou==0)||(latDou==-1&&lonDou==-1)){
					Toast.makeText(WarmLocationActivity.this, R.string.warmlocation_nolocation, Toast.LENGTH_LONG).show();
					mProgressDialogDownload.dismiss();
				}else{
					addRedOItem(latDou, lonDou);
					// Read on the UI thread after the background lookup has finished.
					String warmAddressStr = getAddressDAL.returnAddress();
					warmLocationAddressTxt.setText(warmAddressStr);
					mProgressDialogDownload.dismiss();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				mProgressDialogDownload.dismiss();
			}
		}
	}
	

	   //增加红色标注点--开始	   
	   private void addRedOItem(Double lat,Double lon)
	   {
		    // GeoPoint takes integer micro-degrees: 31.2304 becomes 31230400, with the cast
		    // truncating any fraction toward zero.
		    geoPoint = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
		    
		    marker = getResources().getDrawable(R.drawable.iconmarka_red); // 红
			
			pointoverlay.removeAll(); 

				OverlayItem overlayItem;
				overlayItem = new OverlayItem(geoPoint, "", "");				
				
		    pointoverlay.addItem(overlayItem);

		    // Refresh redraws the overlay change; the map is then centred and animated onto the
		    // new point.
		    mapView.refresh(); // 更新地图
		    
		    mapController.setCenter(geoPoint);
	        mapController.animateTo(geoPoint);
	   }	   
	   //增加红色标注点--结束
	   
	   
	    @Override
	    protected void onDestroy(){
	    	// MapView needs its lifecycle calls forwarded; destroy runs before super so the map is
	    	// released while the activity is still valid. A fetch still running shows nothing.
	    	asyncGetData.cancel(false);
	    	mProgressDialogDownload.dismiss();
	    	mapView.destroy();
	        super.onDestroy();
	        Log.i("Trackinglift", "MapLocationActivityonDestroy");
	    }
	    @Override
	    protected void onPause(){
	    	// The MapView gets pause and resume before super, the same order onDestroy uses.
	    	mapView.onPause();
	        super.onPause();
	        Log.i("Trackinglift", "MapLocationActivityonPause");
	    }
	    @Override
	    protected void onResume(){
	    	mapView.onResume();
	        super.onResume();
	        Log.i("Trackinglift", "MapLocationActivityonResume");
	    }

}
