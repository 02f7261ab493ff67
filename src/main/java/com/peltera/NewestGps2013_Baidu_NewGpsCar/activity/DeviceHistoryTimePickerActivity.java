/*
 * Lets the user pick a time range for device history (today, the last three days, or a custom
 * start and end) and passes it on through the shared application object. onCreate calls init to
 * look up the views and prepare the wheel picker view. It then wires the radio group, which stores
 * the chosen mode in timeTypeInt and shows or hides the two custom time fields. Tapping a time
 * field opens a dialog with a date picker and a time picker, which writes the chosen value back
 * into that field. On confirm, getTime turns the current mode into start and end strings, which
 * are stored in AppData before DevicesHistoryActivity is started.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.WheelView.ArrayWheelAdapter;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.WheelView.WheelView;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceHistoryTimePickerActivity extends Activity {
	//定义TimerPiker相关按钮
	private RadioGroup  timePickerRadioGroup;
	/**
	 * The ids of these three buttons are what the radio group listener compares against to decide
	 * the mode.
	 */
	private RadioButton timePickerRadioBtn_Today,timePickerRadioBtn_LastThreeDay,timePickerRadioBtn_SelfDefined;
	private Button comfirmBtn;
	//自定义的日期起始时间加载按钮
	private TextView startTimeTxt,endTimeTxt;
	//自定义日期功能中，点击起始时间获取，0表示获取起始时间，1表示获取终止时间
	private int timeInt,timeTypeInt;
	 /**
	  * STARTTIME and ENDTIME are the only values given to timeInt. timeTypeInt uses 0 for today, 1
	  * for the last three days and 2 for custom; the radio listener sets it and getTime reads it.
	  */
	 private final int STARTTIME=0;
	 private final int ENDTIME=1;
	 
	 //设置界面title项
	 private ImageView backBtn;
	private TextView deviceHistoryTimePickerTittle;
	//获得的开始时间和结束时间
	private String startTimeStr,endTimeStr;
	/**
	 * The application object cast to AppData; the chosen start and end strings are stored here
	 * rather than passed as Intent extras.
	 */
	private AppData appData;

	private Resources res;
	//日期自定义获取时间
	private PopupWindow popupWindow;
	/**
	 * The popup view and its buttons are inflated once in init and reused by every popup that
	 * popoFilterTimePicker builds.
	 */
	private Button popWinComfirmBtn,popWinCancelBtn;
	private View timePickView;
	/**
	 * Filled from string array resources in initiWheelView; a wheel's current item index is used
	 * directly as an index into the matching array.
	 */
	private String[] year,month,day,hour,mins;
	private WheelView timePicker_Year=null;
	private WheelView timePicker_Month=null;
	private WheelView timePicker_Day =null;
	private WheelView timePicker_Hour=null;
	private WheelView timePicker_Min =null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistorytimepicker);
		res=getResources();
		// init must run before the listeners below, because it assigns every view they are
		// attached to.
		init();		
		//时间分段选取Radio等监听器
		timePickerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//如果是今天时间的Radio
				if(checkedId==timePickerRadioBtn_Today.getId())
				{
					// The mode is stored in the field so that getTime can read it later on
					// confirm.
					timeTypeInt=0;
					editeTextShowOrClose(timeTypeInt);
					
					}
				//如果是最近三天时间的Radio
				else if(checkedId==timePickerRadioBtn_LastThreeDay.getId())
				{
					timeTypeInt=1;
					editeTextShowOrClose(timeTypeInt);
					}
				//如果是自定义时间的Radio
				else if(checkedId==timePickerRadioBtn_SelfDefined.getId())
				{
					timeTypeInt=2;
					editeTextShowOrClose(timeTypeInt);
					}
				
				}
			});
		//按钮点击事件
		comfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//获得起止时间放到应用全局变量
				getTime();
				appData.setStartTime(startTimeStr);
				appData.setEndTime(endTimeStr);
				// This activity is not finished, so going back from the history screen returns
				// here with the same selections.
				Intent i = new Intent(DeviceHistoryTimePickerActivity.this,
						DevicesHistoryActivity.class);
				startActivity(i);}});
		//起始时间点击编辑按钮
		startTimeTxt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Recording which field was tapped lets the dialog write its result into the right
				// TextView.
				timeInt=STARTTIME;
				AlertDialogTimePicker(timeInt);
				}});
		
		//终止时间点击编辑按钮
		endTimeTxt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				timeInt=ENDTIME;
				AlertDialogTimePicker(timeInt);
				}});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				}});
		}
	private void init()
	{
		// Starting in mode 0 means that confirming without touching the radios gives today's
		// range.
		timeTypeInt=0;
		timeInt=STARTTIME;
		// The cast throws ClassCastException unless the application class is AppData.
		appData=(AppData)getApplicationContext(); 
		//初始化RadiaoGroup等按钮
		timePickerRadioGroup=(RadioGroup)findViewById(R.id.deviceHistoryTimePicker_RadioGroup);
		timePickerRadioBtn_Today=(RadioButton)findViewById(R.id.deviceHistoryTimePicker_Today);
		timePickerRadioBtn_LastThreeDay=(RadioButton)findViewById(R.id.deviceHistoryTimePicker_LastThreeDay);
		timePickerRadioBtn_SelfDefined=(RadioButton)findViewById(R.id.deviceHistoryTimePicker_SelfDefined);
		comfirmBtn=(Button)findViewById(R.id.deviceHistoryTimePicker_TimeConfirm);
		//初始化Title
		backBtn=(ImageView)findViewById(R.id.main_title_button_left); 
		//设置返回按钮
		backBtn.setVisibility(ImageView.VISIBLE);
		backBtn.setImageResource(R.drawable.back_btn);
		deviceHistoryTimePickerTittle=(TextView)findViewById(R.id.main_title_textview_center); 
		deviceHistoryTimePickerTittle.setText(R.string.deviceshistorytimepick_timeset);
		deviceHistoryTimePickerTittle.setVisibility(TextView.VISIBLE);
		startTimeTxt=(TextView)findViewById(R.id.deviceHistoryTimePicker_StartTime);
		endTimeTxt=(TextView)findViewById(R.id.deviceHistoryTimePicker_EndTime);
		//初始化timerpicker弹出界面
		timePickView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timepicker_view, null,true);  

		// These buttons and wheels are looked up in the inflated popup view, not in the activity
		// layout.
		popWinComfirmBtn = (Button) timePickView.findViewById(R.id.timepicker_comfirmbtn);  
		popWinCancelBtn  = (Button) timePickView.findViewById(R.id.timepicker_cancelbtn); 
		
		timePicker_Year=(WheelView)timePickView.findViewById(R.id.timepicker_year);
		timePicker_Month=(WheelView)timePickView.findViewById(R.id.timepicker_month);
		timePicker_Day=(WheelView)timePickView.findViewById(R.id.timepicker_day);
		timePicker_Hour=(WheelView)timePickView.findViewById(R.id.timepicker_hours);
		timePicker_Min=(WheelView)timePickView.findViewById(R.id.timepicker_minutes);
		//初始化滚轮包
		initiWheelView();
		}
	private void getTime()
	{
		if(timeTypeInt==0)
		{
			try{
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");  
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
				// The date is formatted yyyy-MM-dd and gets a fixed time appended, so the range
				// runs from 0:00 to 23:59 of the current day. The hour is not zero-padded.
				startTimeStr=formatter.format(curDate)+" 0:00";
				endTimeStr=formatter.format(curDate)+" 23:59";
				Log.i("timeTypeInt",String.valueOf(timeTypeInt));
				Log.i("Time",startTimeStr+" ================= "+endTimeStr);
				}
			catch(Exception e){
				// When an exception is caught, the strings keep their previous values, which are
				// null before the first successful call.
				e.printStackTrace();
				}
			}
		else if(timeTypeInt==1)
		{
			try{
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");  
				Calendar startTimeC = Calendar.getInstance();  
				// The start is three days back and the end is one day back. If today is the 10th,
				// the range runs from the 7th at 0:00 to the 9th at 23:59, so today is left out.
				startTimeC.add(Calendar.DATE, -3 );
				
				Calendar endTimeC = Calendar.getInstance();  
				endTimeC.add(Calendar.DATE, -1 );
				
				startTimeStr = formatter.format(startTimeC.getTime())+" 0:00";
				endTimeStr=formatter.format(endTimeC.getTime())+" 23:59";
				Log.i("timeTypeInt",String.valueOf(timeTypeInt));
				Log.i("Time",startTimeStr+" ================= "+endTimeStr);
				}
			catch(Exception e){
				e.printStackTrace();
				}
			}
		else if(timeTypeInt==2)
		{
			try{
				// The field text is taken as displayed, trimmed only at the ends, with no parsing.
				// Its format is whatever the dialog or the layout put there.
				startTimeStr=startTimeTxt.getText().toString().trim();
				endTimeStr=endTimeTxt.getText().toString().trim();
				Log.i("timeTypeInt",String.valueOf(timeTypeInt));
				Log.i("Time",startTimeStr+" ================= "+endTimeStr);
				}
			catch(Exception e){
				e.printStackTrace();
				}
			}
		}
	//根据RadioBtn的不同切换编辑框的隐藏和显示
		private void editeTextShowOrClose(int timeTypeInt)
		{
			// Modes 0 and 1 hide both fields; every other value shows them.
			if((timeTypeInt==0)||(timeTypeInt==1))
			{
				//设置时间编辑框的不可见性
				startTimeTxt.setVisibility(ImageView.GONE);
				endTimeTxt.setVisibility(ImageView.GONE);
				}
			else
			{
				//设置时间编辑框的可见性
				startTimeTxt.setVisibility(ImageView.VISIBLE);
				endTimeTxt.setVisibility(ImageView.VISIBLE);
				
				}
			}
		private void AlertDialogTimePicker(int timeInt)
		{
			// A new dialog is built on every tap. Its pickers start at the current time, not at
			// the value already in the field.
			final Calendar cal=Calendar.getInstance();	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			builder.setView(view);
			
			cal.setTimeInMillis(System.currentTimeMillis());
			// Calendar.MONTH is 0-based, as DatePicker expects. A null listener means date changes
			// are only read when confirm is pressed.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			// If timeInt is neither constant, the dialog is still shown, but with no title and no
			// buttons.
			if(timeInt==STARTTIME)
			{
				builder.setTitle(res.getString(R.string.date_start));
				builder.setPositiveButton(res.getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StringBuffer sb = new StringBuffer();
								// DatePicker months are 0-based, hence the +1. Picking the 5th of
								// March at 9:05 writes a value ending in "-03-05  9:5", with two
								// spaces and unpadded hour and minute.
								sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
								sb.append("  ");
								sb.append(timePicker.getCurrentHour()).append(":")
								.append(timePicker.getCurrentMinute());
								startTimeTxt.setText(sb);
								dialog.cancel();
								}
							});

					builder.setNegativeButton(res.getString(R.string.btn_cancle),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				}
			else if(timeInt==ENDTIME)
			{
				builder.setTitle(res.getString(R.string.date_end));
				builder.setPositiveButton(res.getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Same formatting as the start branch, but the result goes into
								// endTimeTxt.
								StringBuffer sb = new StringBuffer();
								sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
								sb.append("  ");
								sb.append(timePicker.getCurrentHour()).append(":")
								.append(timePicker.getCurrentMinute());
								endTimeTxt.setText(sb);
								dialog.cancel();}});
					builder.setNegativeButton(res.getString(R.string.btn_cancle),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();}});}
		Dialog dialog = builder.create();
		dialog.show();
		}
		private void popoFilterTimePicker(final int timeInt)
		{ 
			try {		
	            // A new focusable, full-size PopupWindow is created on each call around the shared
	            // timePickView. The listeners below are reassigned so that they capture this
	            // call's timeInt and window.
	            popupWindow = new PopupWindow(timePickView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);  
	            //按下确认键
	            popWinComfirmBtn.setOnClickListener(new View.OnClickListener() {
	                  public void onClick(View v) {
	                	  // Each value is looked up by the wheel's current index in its array. The
	                	  // strings are joined as yyyy-MM-dd HH:mm only if the array entries are
	                	  // written that way.
	                	  String 
	                	  yearStr=year[timePicker_Year.getCurrentItem()];
	                	  String 
	                	  monthStr=month[timePicker_Month.getCurrentItem()];
	                	  String 
	                	  dayStr=day[timePicker_Day.getCurrentItem()];
	                	  String 
	                	  hourStr=hour[timePicker_Hour.getCurrentItem()];
	                	  String 
	                	  minStr=mins[timePicker_Min.getCurrentItem()];
	                	  if(timeInt==STARTTIME)
	                	  {startTimeTxt.setText(yearStr+"-"+monthStr+"-"+dayStr+" " +hourStr+":"+minStr);}
	                	  else if(timeInt==ENDTIME)
	                	  {endTimeTxt.setText(yearStr+"-"+monthStr+"-"+dayStr+" " +hourStr+":"+minStr);}
	                	  popupWindow.dismiss();}});
	            //按下取消键
	            popWinCancelBtn.setOnClickListener(new View.OnClickListener() {
	                  public void onClick(View v) {
	                	    popupWindow.dismiss();
	                	    }});
	                                      
	            // The window is anchored to the activity's root layout, aligned right and
	            // vertically centred, then moved down 140 pixels.
	            popupWindow.showAtLocation(findViewById(R.id.deviceHistoryTimePickerLayout), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 140);  
	            popupWindow.update();
			} catch (Exception e) {              
			     e.printStackTrace();
			}}
		private void initiWheelView()
		{   
			//初始化数组值
			year=getResources().getStringArray(R.array.timepicker_year_array);
			month=getResources().getStringArray(R.array.timepicker_month_array);
			day=getResources().getStringArray(R.array.timepicker_day_array);
			hour=getResources().getStringArray(R.array.timepicker_hour_array);
			mins=getResources().getStringArray(R.array.timepicker_mins_array);
			//为年份加载适配器
			timePicker_Year.setAdapter(new ArrayWheelAdapter<String>(year));
			timePicker_Year.setVisibleItems(7);// 设置显示行数
			// Cyclic wheels wrap from the last item back to the first.
			timePicker_Year.setCyclic(true);
			// Date.getYear counts years from 1900, so for year Y this selects index Y-1898.
			timePicker_Year.setCurrentItem(new Date().getYear()+2);
			timePicker_Year.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_year));
		
			//为月份加载适配器
			timePicker_Month.setAdapter(new ArrayWheelAdapter<String>(month));
			timePicker_Month.setVisibleItems(7);// 设置显示行数
			timePicker_Month.setCyclic(true);
			// Date.getMonth is 0-based, so January selects the array's first entry.
			timePicker_Month.setCurrentItem(new Date().getMonth());
			timePicker_Month.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_month));
		
			//为月份每天加载适配器
			timePicker_Day.setAdapter(new ArrayWheelAdapter<String>(day));
			timePicker_Day.setVisibleItems(7);// 设置显示行数
			timePicker_Day.setCyclic(true);
			// Date.getDate is 1-based, so 1 is subtracted to select index 0 for the 1st.
			timePicker_Day.setCurrentItem(new Date().getDate()-1);
			timePicker_Day.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_day));
		
			//为小时加载适配器
			timePicker_Hour.setAdapter(new ArrayWheelAdapter<String>(hour));
			timePicker_Hour.setVisibleItems(5);// 设置显示行数
			timePicker_Hour.setCyclic(true);
			// getHours gives 0–23 and getMinutes gives 0–59. Both are used directly as indexes
			// into their arrays.
			timePicker_Hour.setCurrentItem(new Date().getHours());
			timePicker_Hour.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_hour));
		
			//为分钟加载适配器
			timePicker_Min.setAdapter(new ArrayWheelAdapter<String>(mins));
			timePicker_Min.setVisibleItems(5);// 设置显示行数
			timePicker_Min.setCyclic(true);
			timePicker_Min.setCurrentItem(new Date().getMinutes());
			timePicker_Min.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_minute));
			}}
