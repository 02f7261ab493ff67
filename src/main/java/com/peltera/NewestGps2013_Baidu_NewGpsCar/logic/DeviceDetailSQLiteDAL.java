/*
 * Keeps device details in a local SQLite table. Every method goes through open, which also creates
 * the table when needed. Each then runs one statement and closes the database again, so no
 * connection is held between calls. Rows are matched on both id and userStr, and callers can use
 * the count method to choose between addDeviceDetail and updateDeviceDetailByID. Errors are
 * printed and swallowed, leaving the default return value.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceDetailModel;

/**
 * Local cache of device details, one row per device id and userStr key, in the same database file
 * as Devices.
 */
public class DeviceDetailSQLiteDAL {

	/**
	 * 打开数据库并确保设备详细资料表存在
	 */
	private SQLiteDatabase open(Context context) {
		SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
				"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
		// indexId is a separate autoincrement key; id holds the device id and is not declared
		// unique, so one device can have rows under several userStr values.
		sqLiteDatabase.execSQL("CREATE TABLE if not exists DeviceDetail ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[name] text,[sn] text,[type] text,[phone] text,[userName] text,[carNum] text,[cellPhone] text,[speedLimit] INTEGER,[createTime] text,[hireExpireTime] text)");
		return sqLiteDatabase;
	}

	/**
	 * 查询该设备详细资料的条数
	 */
	public int selDeviceDetailByIDRInt(Context context, String userStr, int deviceId) {
		// Stays 0 when the query fails, which looks the same as having no cached row.
		int i = 0;
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM DeviceDetail WHERE id = ? AND userStr = ?",
					new String[] { String.valueOf(deviceId), userStr });
			i = cursor.getCount();
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return i;
	}

	/**
	 * 查询设备详细资料
	 */
	public DeviceDetailModel selDeviceDetailByID(Context context, String userStr, int deviceId) {
		// Returned even when no row matches, with its fields left at their defaults, so only the
		// count method tells a miss from a hit.
		DeviceDetailModel model = new DeviceDetailModel();
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM DeviceDetail WHERE id = ? AND userStr = ?",
					new String[] { String.valueOf(deviceId), userStr });
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				model.id = cursor.getInt(cursor.getColumnIndex("id"));
				model.name = cursor.getString(cursor.getColumnIndex("name"));
				model.sn = cursor.getString(cursor.getColumnIndex("sn"));
				model.type = cursor.getString(cursor.getColumnIndex("type"));
				model.phone = cursor.getString(cursor.getColumnIndex("phone"));
				model.userName = cursor.getString(cursor.getColumnIndex("userName"));
				model.carNum = cursor.getString(cursor.getColumnIndex("carNum"));
				model.cellPhone = cursor.getString(cursor.getColumnIndex("cellPhone"));
				model.speedLimit = cursor.getInt(cursor.getColumnIndex("speedLimit"));
				model.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				model.hireExpireTime = cursor.getString(cursor.getColumnIndex("hireExpireTime"));
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 添加设备详细资料
	 */
	public void addDeviceDetail(Context context, DeviceDetailModel model, String userStr) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// NULL in the first column lets SQLite assign indexId; the twelve values must follow
			// the table's column order, id through hireExpireTime.
			sqLiteDatabase.execSQL("INSERT INTO DeviceDetail VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { model.id, userStr, model.name, model.sn, model.type, model.phone,
							model.userName, model.carNum, model.cellPhone, model.speedLimit,
							model.createTime, model.hireExpireTime });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改设备详细资料
	 */
	public void updateDeviceDetailByID(Context context, DeviceDetailModel model, String userStr, int deviceId) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// model.id is not written; the row is chosen by the deviceId and userStr arguments.
			sqLiteDatabase.execSQL("UPDATE DeviceDetail SET name = ?, sn = ?, type = ?, phone = ?, userName = ?, carNum = ?, cellPhone = ?, speedLimit = ?, createTime = ?, hireExpireTime = ? WHERE id = ? AND userStr = ?",
					new Object[] { model.name, model.sn, model.type, model.phone, model.userName,
							model.carNum, model.cellPhone, model.speedLimit, model.createTime,
							model.hireExpireTime, deviceId, userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
