package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Date dialog that picks a year and a month only: the day field is hidden and the listener gets
 * day 1.
 */
public class MDatePickerDialog extends DatePickerDialog {

	public MDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
		// The day is fixed at 1, so the listener always gets day 1. If the platform layout has no
		// view with id "day", the day field stays visible.
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, 1);
		View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}
