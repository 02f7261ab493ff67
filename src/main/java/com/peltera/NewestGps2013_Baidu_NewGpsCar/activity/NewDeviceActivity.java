/*
 * Shows a titled screen listing five command entries, each row pairing an icon with a localized
 * label, and closes when the left title image is tapped. onCreate creates the adapter, then init
 * looks up the views and resources, setListener wires the back image, and getData fills the shared
 * label list before the list view receives the adapter. The adapter reads that label list and the
 * parallel icondata array by row position, so both must keep the same length and order.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewDeviceActivity extends Activity  {
	
	/**
	 * Row icons indexed by list position in getView; the order must match the labels added in
	 * getData, five of each.
	 */
	private static int icondata[] = { R.drawable.location_btn,
		R.drawable.call_btn, R.drawable.sos_btn,
		R.drawable.family_btn,R.drawable.report_btn };
	private Context context;
	private Dialog dialog;
	private Button tittleBackBtn;
	private Button tittleSetBtn;
	private TextView tittleCenterTxt;
	private ImageView trackingBackBtn;
	private ImageView titlerightline;
	private ImageView titleleftline;
	private AppData appData;
	private int deviceIDInt;
	private DisplayMetrics dm;
	private Resources res;
	private ListView checkingListView;
	private CheckingListAdapter checkingListAdapter;
	private List<String> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newdeviceactivitylayout);
		context=NewDeviceActivity.this;
		// The adapter reads data only when the list view asks for rows, which happens after
		// setAdapter, by which time getData has filled the list.
		checkingListAdapter=new CheckingListAdapter();
		init();
		setListener();
		
		
		// Must run after init, because getData reads res, which init assigns.
		getData();
		checkingListView.setAdapter(checkingListAdapter);
		checkingListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only positions inside the label list pass, positions 0 to 4 for the five labels.
				if (position <= data.size() - 1) {
					Intent intent = new Intent();				
					switch (position) {
					case 0:
						break;
					case 1:
						break;
				
					
					default:
						break;
					}
				}
			}
		});
		
	}
	private void init(){
		res=getResources();
		appData = (AppData) getApplication();
		tittleCenterTxt = (TextView) findViewById(R.id.main_title_textview_center);
		tittleCenterTxt.setText("下发指令集");		
		tittleCenterTxt.setVisibility(View.VISIBLE);
		trackingBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);
	
		checkingListView=(ListView) findViewById(R.id.checkingListView);
	
		
	}
	private void setListener() {
		trackingBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Replaces the data field with a new list of five labels read from string resources, in the
	 * same order as icondata, and returns that same list.
	 */
	private List<String> getData() {

		data = new ArrayList<String>();

		
		data.add(res.getString(R.string.data_location));
		data.add(res.getString(R.string.data_callback));
		data.add(res.getString(R.string.data_sosnumber));
		data.add(res.getString(R.string.data_familynumber));
		data.add(res.getString(R.string.data_reporttime));
		return data;

	}
	private class CheckingListAdapter extends BaseAdapter {
		

		public int getCount() {
			return data.size();
		}

		
		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private String itemStr;
		/**
		 * Keeps one inflated row per position; convertView is never reused, so each position is
		 * inflated once and the cached view is returned afterwards.
		 */
		private Map<Integer, View> checkingViews = new HashMap<Integer, View>();

		
		/**
		 * For example, the first call for position 2 inflates a row, sets the sos_btn icon and the
		 * third label, and caches it; later calls for position 2 return that cached row unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// ===============判断缓存中是否保存不存在，不存在就创建===============
			View view = checkingViews.get(position);
			if (view == null) {

				view = LayoutInflater.from(NewDeviceActivity.this)
						.inflate(R.layout.newdevicelistitemview, null);

				ImageView newDeviceImageView = (ImageView) view
						.findViewById(R.id.itemImage);
				// Position must stay below icondata's length of five, or this index throws.
				newDeviceImageView
						.setImageResource(icondata[position]);

				TextView deviceNameTxt=(TextView) view.findViewById(R.id.nameTxt);
				itemStr=data.get(position).trim();
				deviceNameTxt.setText(itemStr);
				
				
			}
			return view;
		}
	}

	
}
