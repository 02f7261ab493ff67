/*
 * Shows a paged list of WarmListModel records fetched through GetWarmListDAL, either for the
 * current user (Type 0) or for the current device (Type 1). When the footer scrolls into view,
 * AsyncGetWarmData fetches the next page, appends its rows to warmList on the UI thread and
 * re-arms the scroll listener. The refresh button cancels the running page task and restarts from
 * page 1. The flags loadfinish and loadMore are the shared state that keeps the listener from
 * starting a second fetch while one is pending, and that stops paging after a short page. Tapping
 * a row opens WarmLocationActivity with that row's id.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.GetWarmListDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.WarmListSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WarmListModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WarmActivity extends Activity{
	private ListView warmLv;
	private WarmListAdapter warmListAdapter;
	//listview自定义滚动内容---开始
	private  RelativeLayout listvFooter;
	private  TextView loadingTxt;
	private  int pageNo = 0;
	/**
	 * Rows requested per page, taken from appData; a page that returns fewer rows than this is
	 * treated as the last one.
	 */
	private  int pageCount;// appData.getPageSize()
	private  boolean listMore = true; // 底部是否只有“更多”
	private  boolean listNow = false; // 底部是否只有“正在更新”
	/**
	 * True while no page fetch is pending; the scroll listener clears it before starting a fetch
	 * and AsyncGetWarmData sets it back after appending.
	 */
	private  boolean loadfinish = true; // 底部是否已完成更新
	/**
	 * Goes false once a short or failed page arrives, which stops further scroll loading until the
	 * refresh button sets it true again.
	 */
	private  boolean loadMore=true;// 判断是否加载更多
	//listview自定义滚动内容---结束	
	
	private AppData appData;
	private GetWarmListDAL getWarmListDal;
	private List<WarmListModel>warmList; 
	/**
	 * Holds the most recent page returned by the DAL until onPostExecute appends it to warmList.
	 */
	private List<WarmListModel>warmListUp; 
	/**
	 * Latest page task, kept so the refresh button can cancel it.
	 */
	private AsyncTask<Integer, Integer, Integer> warmDataTask;
	private int ID;
	private int userId;
	private int deviceId;
	private int typeId;
	private int exceptionId;
	private String userStr;
	private int state;
	private String timeZone;
	private TextView tittleTxt;
	private CaseData caseData;
	private String toastStr;
	private ImageView warmBackBtn;
	private ImageView warmRefreshBtn;
	private WarmListSQLiteDAL warmListSQLiteDAL;
	private Resources res;
	private int notificationType;
	private String notificationTypeStr;
	private Thread reNewThread;
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warmlist);
		
		appData = (AppData)getApplicationContext();
		caseData = new CaseData();
		getWarmListDal = new GetWarmListDAL();
		warmListSQLiteDAL = new WarmListSQLiteDAL();
		
		// Type selects whose records are listed: 0 uses the user ID and hides the back button, and
		// 1 uses the device ID; a missing extra defaults to 0, and any other value leaves ID at 0.
		typeId = getIntent().getIntExtra("Type", 0);
	    pageCount = appData.getPageSize();
	    timeZone=appData.getTimeZone();
	    
		warmBackBtn = (ImageView)findViewById(R.id.main_title_button_left);
		warmBackBtn.setImageResource(R.drawable.back_btn);
		warmLv = (ListView)findViewById(R.id.warmList_ListView);
		
		if (typeId == 0) {
		    userId =appData.getUserID();
		    ID = userId; 			
		    warmBackBtn.setVisibility(View.GONE);
		}
		
		if (typeId == 1) {
			deviceId =appData.getDeviceID();
			ID = deviceId; 	
			warmBackBtn.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, 0, 0);
			warmLv.setLayoutParams(lp);
		}
		
		// Key for the SQLite copies: the ID and the type joined as text, so ID 42 with type 1
		// gives "421".
		userStr = String.valueOf(ID) + String.valueOf(typeId);
		
		warmRefreshBtn = (ImageView)findViewById(R.id.main_title_button_right);
		warmRefreshBtn.setImageResource(R.drawable.refresh_btn);
		warmRefreshBtn.setVisibility(View.VISIBLE);
		tittleTxt = (TextView)findViewById(R.id.main_title_textview_center);
		tittleTxt.setText(R.string.app_warmlist);
		tittleTxt.setVisibility(View.VISIBLE);
		
		//实例化页脚--更多--开始
		listvFooter = (RelativeLayout) LayoutInflater.from(WarmActivity.this)
				.inflate(R.layout.list_loading, null);  
		// The footer is added before setAdapter, as older ListView versions require, and it counts
		// in totalItemCount, which lets the scroll check below fire on an empty list.
		warmLv.addFooterView(listvFooter);
		loadingTxt = (TextView) listvFooter.findViewById(R.id.loading_textView);	
		//实例化页脚--更多--结束
		
		warmList = new LinkedList<WarmListModel>(); 
		warmListUp = new LinkedList<WarmListModel>();		
		warmListAdapter = new WarmListAdapter(this);
		warmLv.setAdapter(warmListAdapter);
		warmLv.setTextFilterEnabled(true);
       
      //listview更多-顶部至底部的滚动-开始
        warmLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int getLastVisiblePosition=0,lastVisiblePositionY=0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With an empty list only the footer exists: totalItemCount is 1 and the last
				// visible position is 0, so 0+1 == 1 and the first page loads as pageNo goes from
				// 0 to 1; each later page loads when the footer scrolls back into view.
				int lastItemid = warmLv.getLastVisiblePosition();
				if (lastItemid + 1 == totalItemCount) {
					if (totalItemCount > 0) {
						if (loadfinish&&loadMore) {							
							// Cleared before execute so that further onScroll calls during the
							// fetch don't start another page.
							loadfinish = false;
							loadingTxt.setText(R.string.list_loading); // 正在更新
							pageNo = pageNo + 1;
							Log.v("pageNo",""+pageNo);
							warmDataTask = new AsyncGetWarmData().execute(0);
						}
					}
				}				
			}
		});
      //listview滚动至底部---结束                          
        
        
		warmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				try {
					// position indexes warmList directly; tapping the footer gives position
					// warmList.size(), so get throws and the catch swallows it without opening
					// anything.
					exceptionId = warmList.get(position).id;					
					Intent intent = new Intent(WarmActivity.this,WarmLocationActivity.class);
					intent.putExtra("ExceptionID", exceptionId);
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		//刷新重载
		warmRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing and notifying first keeps the adapter from reading stale rows while
				// page 1 is reloaded; loadfinish stays false so scrolling cannot start a parallel
				// fetch, and a page fetch still running is cancelled so it appends nothing.
				if (warmDataTask != null) warmDataTask.cancel(false);
				warmList.clear();
				warmListAdapter.notifyDataSetChanged();
				loadMore=true;
				loadfinish = false;
				pageNo = 1;	
				warmDataTask = new AsyncGetWarmData().execute(0);
			}

		});
		
		warmBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	/**
	 * Fetches page 1 and, when the DAL reports state 0 with at least one row, replaces the SQLite
	 * rows stored under userStr with copies of the page, adding each copy to warmList as well.
	 */
	class AsyncGetData extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... integers)
		{

			try
			{			
		    	getWarmListDal.getWarmListData(WarmActivity.this, ID, 1, pageCount, typeId,timeZone);
			
				state = getWarmListDal.returnState();
				if (state == 0)// 获取数据成功
				{
			    	ArrayList<WarmListModel> pageList = getWarmListDal.returnWarmList();
			    	Log.i("warmlist.size()", String.valueOf(pageList.size()));
			    	int rowCount = pageList.size();
					if (rowCount > 0)
					{
						// Old cached rows are deleted only when the new page has rows, so an empty
						// result keeps the previous cache.
						warmListSQLiteDAL.delWarmList(WarmActivity.this, userStr);
						for (int i = 0; i < rowCount; i++)
						{
							WarmListModel model = new WarmListModel();
							model.id = pageList.get(i).id;
							model.name  = pageList.get(i).name;
							model.model = pageList.get(i).model;
							model.notificationType = pageList.get(i).notificationType;
							model.geoName = pageList.get(i).geoName;
							model.deviceDate = pageList.get(i).deviceDate;
							model.createDate = pageList.get(i).createDate;
							
							warmList.add(model);
							warmListSQLiteDAL.addWarmList(WarmActivity.this, model, userStr);
						}
					}
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer integer)
		{
			try
			{			
				warmListAdapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}
		}
	}

	/**
	 * Stores one model in SQLite under userStr off the UI thread; only the first argument is
	 * written.
	 */
	class AsyncSQL extends AsyncTask<WarmListModel, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(WarmListModel... warmlistmodel)
		{

			try
			{
				warmListSQLiteDAL.addWarmList(WarmActivity.this, warmlistmodel[0], userStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	
	
	/**
	 * Fetches page pageNo and appends it; doInBackground returns -1 and an empty page when the fetch
	 * throws, which onPostExecute treats as a short page and so stops paging.
	 */
	class AsyncGetWarmData extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... integers)
		{
			// The value -1 survives only if the fetch throws before size is read, and it is below
			// any positive pageCount.
			int rowCount=-1;
			try
			{		
		    	getWarmListDal.getWarmListData(WarmActivity.this,ID, pageNo, pageCount, typeId,timeZone);
		    	warmListUp = getWarmListDal.returnWarmList();
		    	rowCount = warmListUp.size();
			}
			catch (Exception e)
			{
				e.printStackTrace();				
				warmListUp = new LinkedList<WarmListModel>();
			}

			return rowCount;
		}

		@Override
		protected void onPostExecute(Integer rowCount)
		{
			// With pageCount 10, a page of 7 rows (or -1 on failure) ends paging and shows the
			// no-more-data text, while exactly 10 rows shows the more text; a last page of exactly
			// 10 rows therefore needs one further empty fetch to end paging.
			if (rowCount<pageCount)
			{
				loadMore=false;
				loadingTxt.setText(R.string.list_nomoredata);
			}
			else 
			{
				loadingTxt.setText(R.string.list_more);
			}
			
			try
			{			
				// Appending here on the UI thread, before the notify, keeps warmList changes on
				// the same thread the adapter reads from.
				warmList.addAll(warmListUp);
				warmListAdapter.notifyDataSetChanged();	
				// Set last, so the listener is re-armed only after the new rows are in the
				// adapter.
				loadfinish = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}
		}
	}
	
	
	
	/**
	 * Row view holder stored in each inflated row's tag, so findViewById runs once per inflated
	 * row rather than on every bind.
	 */
	static class ViewWarm
	{
		TextView _deviceName;
		TextView _deviceModel;
		TextView _notificationType;
		TextView _geoName;
		TextView _deviceDate;
		TextView _createDate;		
	}
	
	/**
	 * Binds warmList directly: getCount is its size, while getItem and getItemId both return just
	 * the position.
	 */
	private class WarmListAdapter extends BaseAdapter
	{
		private Context mContext;

		public WarmListAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return warmList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
						
			ViewWarm viewWarm;
			// ListView hands back recycled rows as convertView; only a null one is inflated and
			// given a new holder.
			if (convertView==null) 
			{
				 convertView = LayoutInflater.from(mContext).inflate(R.layout.warmlist_item, viewGroup, false);

				 viewWarm = new ViewWarm();
				 viewWarm._deviceName = (TextView) convertView.findViewById(R.id.warmList_deviceName);
				 viewWarm._deviceModel = (TextView)convertView.findViewById(R.id.warmList_deviceModel);
				 viewWarm._notificationType = (TextView)convertView.findViewById(R.id.warmList_notificationType);
				 viewWarm._geoName = (TextView) convertView.findViewById(R.id.warmList_geoName);
				 viewWarm._deviceDate = (TextView) convertView.findViewById(R.id.warmList_deviceDate);
				 viewWarm._createDate =  (TextView) convertView.findViewById(R.id.warmList_createDate);
				convertView.setTag(viewWarm);
			}
			else
			{
				viewWarm = (ViewWarm)convertView.getTag();
			}
			
			res = getResources();			
			viewWarm._deviceName.setText(res.getText(R.string.warmlist_deviceName)+warmList.get(position).name);
			viewWarm._deviceModel.setText(res.getText(R.string.warmlist_deviceModel)+warmList.get(position).model);
			notificationType = warmList.get(position).notificationType;
			// The default text is the lookup from caseData for the type code.
			notificationTypeStr = caseData.returnStr(WarmActivity.this,"notificationType",warmList.get(position).notificationType);
 	
			// Codes outside 1..15 show geoName instead of a looked-up name; codes 26 and 27 are
			// then switched back to the lookup, so for 26 the first branch sets geoName and the
			// second replaces it.
			if (notificationType<1|| notificationType>15)
			{
				notificationTypeStr = warmList.get(position).geoName;
				Log.i("notificationType + notificationTypeStr", String.valueOf(notificationType) 
				      + "<================>" + warmList.get(position).geoName);				
			}
			
			if (notificationType==26||notificationType==27)
			{
				notificationTypeStr = caseData.returnStr(WarmActivity.this,"notificationType",warmList.get(position).notificationType);
			}
			
			viewWarm._notificationType.setText(res.getText(R.string.warmlist_notificationType)+ notificationTypeStr);
			
			// The location line is shown only for types 1 and 2 and is hidden on every other row;
			// the explicit hide matters because a recycled row keeps the visibility from its
			// previous binding.
			if(notificationType==1||notificationType==2){
				viewWarm._geoName.setVisibility(View.VISIBLE);
				viewWarm._geoName.setText(res.getText(R.string.warmlist_geoName)+warmList.get(position).geoName);
			}else{
				viewWarm._geoName.setVisibility(View.GONE);
			}			
			viewWarm._deviceDate.setText(res.getText(R.string.warmlist_deviceDate)+warmList.get(position).deviceDate);
			viewWarm._createDate.setText(res.getText(R.string.warmlist_createDate)+warmList.get(position).createDate);
			return convertView;			
		}
	}
	

}
