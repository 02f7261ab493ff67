/*
 * Caches month figures keyed by device id, userStr and month. Every public method opens the shared
 * database file through open, which creates the MonthStatis table if needed, runs one statement
 * and closes. The schema does not make that triple unique, so selMonthStatisByIDRInt is how a
 * caller learns whether a row exists before choosing addMonthStatis or updateMonthStatisByID.
 * Exceptions are caught and printed in each method.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.MonthStatisModel;

/**
 * Local cache of month figures, one row per device id, userStr key and month ("yyyy-MM"), in the
 * same database file as Devices.
 */
public class MonthStatisSQLiteDAL {

	/**
	 * 打开数据库并确保月统计表存在
	 */
	private SQLiteDatabase open(Context context) {
		SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
				"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
		// All five figures are stored as text, copied as-is from the model's Str fields, so no
		// number conversion happens here.
		sqLiteDatabase.execSQL("CREATE TABLE if not exists MonthStatis ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[month] text,[avgSpeed] text,[totalDistance] text,[totalTime] text,[monthFuelLv] text,[monthFuelCosts] text)");
		return sqLiteDatabase;
	}

	/**
	 * 查询该设备该月统计的条数
	 */
	public int selMonthStatisByIDRInt(Context context, String userStr, int deviceId, String month) {
		// Returns 0 both for no cached row and for a failed query.
		int i = 0;
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM MonthStatis WHERE id = ? AND userStr = ? AND month = ?",
					new String[] { String.valueOf(deviceId), userStr, month });
			i = cursor.getCount();
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return i;
	}

	/**
	 * 查询该设备该月统计
	 */
	public MonthStatisModel selMonthStatisByID(Context context, String userStr, int deviceId, String month) {
		// A fresh model is returned either way. When no row matches or the query throws, its
		// fields keep their defaults, and only the count method tells "not cached" apart.
		MonthStatisModel model = new MonthStatisModel();
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM MonthStatis WHERE id = ? AND userStr = ? AND month = ?",
					new String[] { String.valueOf(deviceId), userStr, month });
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				model.avgSpeedStr = cursor.getString(cursor.getColumnIndex("avgSpeed"));
				model.totalDistanceStr = cursor.getString(cursor.getColumnIndex("totalDistance"));
				model.totalTimeStr = cursor.getString(cursor.getColumnIndex("totalTime"));
				model.monthFuelLvStr = cursor.getString(cursor.getColumnIndex("monthFuelLv"));
				model.monthFuelCostsStr = cursor.getString(cursor.getColumnIndex("monthFuelCosts"));
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 添加月统计
	 */
	public void addMonthStatis(Context context, MonthStatisModel model, String userStr, int deviceId, String month) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// The leading NULL lets AUTOINCREMENT assign indexId. The eight values follow the
			// CREATE column order.
			sqLiteDatabase.execSQL("INSERT INTO MonthStatis VALUES (NULL,?,?,?,?,?,?,?,?)",
					new Object[] { deviceId, userStr, month, model.avgSpeedStr, model.totalDistanceStr,
							model.totalTimeStr, model.monthFuelLvStr, model.monthFuelCostsStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改月统计
	 */
	public void updateMonthStatisByID(Context context, MonthStatisModel model, String userStr, int deviceId, String month) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// This updates every row matching the triple. When none matches it changes nothing and
			// raises no error, so a missing row is not created here.
			sqLiteDatabase.execSQL("UPDATE MonthStatis SET avgSpeed = ?, totalDistance = ?, totalTime = ?, monthFuelLv = ?, monthFuelCosts = ? WHERE id = ? AND userStr = ? AND month = ?",
					new Object[] { model.avgSpeedStr, model.totalDistanceStr, model.totalTimeStr,
							model.monthFuelLvStr, model.monthFuelCostsStr, deviceId, userStr, month });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
