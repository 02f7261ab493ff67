/*
 * Searches the logged-in account's devices by a typed condition and lists the matches. A tap on
 * the search icon runs AsyncSearchData, which queries DeviceSQLiteDAL off the UI thread. Then, on
 * the UI thread, it replaces the contents of searchResultList, the list SearchListAdapter reads
 * for its rows. Tapping a row opens the tracking tabs; for a user login it first stores the chosen
 * device's id and name in AppData.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends Activity {

	private AppData appData;
	private CaseData caseData;
	private DeviceSQLiteDAL deviceSQLiteDAL;

	private TextView tittleText;
	private ImageView searchBackBtn;
	private EditText searchCondition_Edit;
	private ImageView searchSelectBtn;
	private ListView searchResultListView;
	private List<DeviceStatusModel> searchResultList;
	private SearchListAdapter searchListAdapter;

	private int typeId, ID;
	private String userStr, searchStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchlayout);

		appData = (AppData) getApplicationContext();
		caseData = new CaseData();
		deviceSQLiteDAL = new DeviceSQLiteDAL();

		// Login type 0 takes the user ID and 1 the device ID; for any other type ID keeps its
		// default of 0.
		typeId = appData.getLoginType();
		if (typeId == 0) {
			// user
			ID = appData.getUserID();
		} else if (typeId == 1) {
			// device
			ID = appData.getDeviceID();
		}
		// Joins the ID and type digits with no separator, for example ID 42 with type 0 gives
		// "420". This string is passed to the DAL as the second search argument.
		userStr = ID + "" + typeId;

		getView();

		searchBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchSelectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStr = searchCondition_Edit.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty and starts no
				// search.
				if (searchStr.length() == 0) {
					Toast.makeText(SearchActivity.this,
							R.string.search_condition_null, 5000).show();
				} else {
					new AsyncSearchData().execute(searchStr, userStr);
				}
			}
		});

		searchResultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// A device login leaves AppData's device unchanged and just opens tracking.
				if (typeId == 0) {
					appData.setDeviceID(searchResultList.get(position).id);
					appData.setDeviceName(searchResultList.get(position).name);
				}

				Intent intent = new Intent(SearchActivity.this,
						TrackingTabhostActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getView() {
		tittleText = (TextView) findViewById(R.id.main_title_textview_center);
		tittleText.setText(R.string.app_search);
		tittleText.setVisibility(View.VISIBLE);

		searchResultListView = (ListView) findViewById(R.id.searchList_ListView);
		// Must exist before setAdapter, since the ListView asks the adapter's getCount, which
		// reads this list's size.
		searchResultList = new LinkedList<DeviceStatusModel>();
		searchListAdapter = new SearchListAdapter(SearchActivity.this);
		searchResultListView.setAdapter(searchListAdapter);

		searchBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		searchBackBtn.setImageResource(R.drawable.back_btn);
		searchBackBtn.setVisibility(View.VISIBLE);

		searchCondition_Edit = (EditText) findViewById(R.id.searchEdit);

		searchSelectBtn = (ImageView) findViewById(R.id.searchImage);
	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class DevicesView {
		TextView _deviceName;
		TextView _deviceCar;
		TextView _deviceStatus;
		ImageView _deviceImage;
	}

	private class SearchListAdapter extends BaseAdapter {

		public SearchListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return searchResultList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click handler reads the model straight from
			// searchResultList by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DevicesView devicesView;

			// A new row is inflated only when there is no recycled view to reuse; otherwise its
			// stored DevicesView is fetched from the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) SearchActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

			// CaseData turns the raw status value into display text, looked up under the key
			// "status".
			String statusStr = caseData.returnStr(SearchActivity.this, "status",
					searchResultList.get(position).status);
			devicesView._deviceName.setText(searchResultList.get(position).name);
			devicesView._deviceCar.setText(searchResultList.get(position).car);
			devicesView._deviceStatus.setText(statusStr);
			devicesView._deviceImage.setImageResource(R.drawable.car);

			return convertView;
		}

		private Context mContext;
	}

	class AsyncSearchData extends
			AsyncTask<String, Integer, ArrayList<DeviceStatusModel>> {

		@Override
		protected ArrayList<DeviceStatusModel> doInBackground(String... params) {
			ArrayList<DeviceStatusModel> searchResultDataList = new ArrayList<DeviceStatusModel>();
			try {
				searchResultDataList.clear();
				searchResultDataList.addAll(deviceSQLiteDAL.searchDevice(
						SearchActivity.this, params[0], params[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return searchResultDataList;
		}

		@Override
		protected void onPostExecute(
				ArrayList<DeviceStatusModel> searchResultListData) {

			try {
				// Runs on the UI thread, so the shared list can be changed here and the adapter
				// notified straight after.
				searchResultList.clear();
				searchResultList.addAll(searchResultListData);
				searchListAdapter.notifyDataSetChanged();
				// An empty result still clears rows left from an earlier search before the toast
				// is shown.
				if (searchResultList.size() == 0) {
					searchListAdapter.notifyDataSetChanged();
					Toast.makeText(SearchActivity.this,
							R.string.search_result_null, 5000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
