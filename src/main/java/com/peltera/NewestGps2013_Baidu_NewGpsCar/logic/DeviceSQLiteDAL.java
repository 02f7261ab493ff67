/*
 * Keeps a per-account cache of tracked devices in a local SQLite table named Devices, stored in
 * the same database file as the fault-list cache. Each method opens that file itself and closes it
 * before returning normally, so no connection is kept between calls. addDevices writes rows,
 * updateDevicesByDeviceIDAll patches status and position in place, delDeviceByUserStr clears an
 * account, and the remaining methods return either a row count or a list of DeviceStatusModel
 * built column by column. Each method catches and prints its own exceptions, so a failure shows up
 * only as a zero count, an empty list or an unchanged table.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusSEModel;

import java.util.ArrayList;

/**
 * Has no fields; every call receives the Context it needs to open the database, so callers may
 * create instances freely.
 */
public class DeviceSQLiteDAL {

	/**
	 * 创建数据库表
	 * 
	 * @param context
	 */
	public void createDeviceTable(Context context) {
		try {
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
					"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
			// indexId is the only key, and id is not unique, so adding the same device twice
			// stores two rows that are both counted and both updated.
			String sql = "CREATE TABLE if not exists Devices ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[groupID] INTEGER,[car] text,[status] INTEGER,[icon] text,[userStr] text,[lat] text,[lng] text,[acc] INTEGER,[isGT08] INTEGER,[isShowAcc] INTEGER)";
			sqLiteDatabase.execSQL(sql);
			sqLiteDatabase.close();
		} catch (Exception e) {
			// Errors are only printed; the caller gets no signal that the table was not created.
			System.out.println(e);
		}
	}
	
	/**
	 * 查询指定帐号的设备数量
	 * @param context
	 * @param userStr
	 * @return
	 */
	public int selDeviceByUserStrRInt(Context context, String userStr){
		int count = 0;
		try{
			SQLiteDatabase sqLiteDatabase = context
					.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// The count is the number of rows the cursor holds, and no column is read. This method
			// does not create the table, so if Devices is missing the query throws and 0 is
			// returned.
			String sql = String.format("SELECT * FROM Devices WHERE userStr = ?");
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { userStr });
			count = cursor.getCount();
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return count;		
	}
	
	/**
	 * 删除指定帐号的所有设备信息
	 * @param context
	 * @param userStr
	 */
	public void delDeviceByUserStr(Context context, String userStr){
		try {
			SQLiteDatabase sqLiteDatabase = context
					.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// Removes every row stored under this account and leaves rows of other accounts
			// untouched; a missing table makes the statement throw, and the exception is only
			// printed.
			String sql = String.format("DELETE FROM Devices WHERE userStr = ?");
			sqLiteDatabase.execSQL(sql, new Object[] { userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}		
	}

	/**
	 * 将设备信息添加到数据库
	 * 
	 * @param context
	 * @param deviceStatusMode
	 */
	public void addDevices(Context context, DeviceStatusModel deviceStatusMode,
			String userStr) {
		try {
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
					"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
			// Creating the table here lets addDevices run even if createDeviceTable was never
			// called.
			String sqlStr = "CREATE TABLE if not exists Devices ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[groupID] INTEGER,[car] text,[status] INTEGER,[icon] text,[userStr] text,[lat] text,[lng] text,[acc] INTEGER,[isGT08] INTEGER,[isShowAcc] INTEGER)";
			sqLiteDatabase.execSQL(sqlStr);
			sqLiteDatabase
					.execSQL(
							"INSERT INTO Devices VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { deviceStatusMode.id,
									deviceStatusMode.name,
									deviceStatusMode.groupID,
									deviceStatusMode.car,
									deviceStatusMode.status,
									deviceStatusMode.icon, userStr,
									deviceStatusMode.lat, deviceStatusMode.lng,
									deviceStatusMode.acc,
									deviceStatusMode.isGT08,
									deviceStatusMode.isShowAcc });

			sqLiteDatabase.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据设备的id修改数据库中设备的状态以及坐标信息
	 * 
	 * @param context
	 * @param deviceStatusSEMode
	 * @param userStr
	 */
	public void updateDevicesByDeviceIDAll(Context context,
			DeviceStatusSEModel deviceStatusSEMode, String userStr) {
		try {
			SQLiteDatabase sqLiteDatabase = context
					.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// Only status, lat and lng change; name, group, icon and the other columns keep what
			// addDevices stored. If no row matches both id and userStr, nothing is updated and no
			// row is inserted.
			String sql = String
					.format("UPDATE Devices SET status = ? ,lat = ? ,lng = ? WHERE id = ? AND userStr = ?");
			sqLiteDatabase.execSQL(sql, new Object[] { deviceStatusSEMode.status,
					deviceStatusSEMode.lat, deviceStatusSEMode.lng,
					deviceStatusSEMode.id, userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据设备的状态返回其数量
	 * 
	 * @param context
	 * @param userStr
	 * @param statusInt
	 * @return
	 */
	public int selDeviceByDeviceStatus(Context context, String userStr,
			int statusInt) {
		int count = 0;
		try {
			String sql = null;
			// statusInt picks the filter: 1 counts rows with status 1 or 2, 2 counts status 0, 3
			// or 4, and 0 counts every row of the account. For example, rows with status 1, 2 and
			// 4 give 2 for statusInt 1, 1 for statusInt 2 and 3 for statusInt 0. Any other
			// statusInt leaves sql null, the query throws, and 0 is returned.
			switch (statusInt) {
			case 1: {
				sql = String
						.format("SELECT * FROM Devices Where status IN (1,2) AND userStr = ?");
			}
				break;
			case 2: {
				sql = String
						.format("SELECT * FROM Devices Where status IN (0,3,4) AND userStr = ?");
			}
				break;
			case 0: {
				sql = String.format("SELECT * FROM Devices Where userStr = ?");
			}
				break;
			}
			// The database is opened only after the query is chosen, and the table is not created
			// here, so a missing Devices table also yields 0.
			SQLiteDatabase sqLiteDatabase = context
					.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
							Context.MODE_PRIVATE, null);
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { userStr });
			count = cursor.getCount();
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return count;
	}
	
	/**
	 * 查询某一组设备信息
	 * 
	 * @param context
	 * @param groupID
	 * @param statusInt
	 * @return
	 */
	public ArrayList<DeviceStatusModel> selDeviceByGroupIDAndStatusInt(Context context, int groupID,
			int statusInt, String userStr) {
		ArrayList<DeviceStatusModel> listModel = new ArrayList<DeviceStatusModel>();
		String sql = null;
		SQLiteDatabase sqLiteDatabase;
		try {
			sqLiteDatabase = context
			.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
					Context.MODE_PRIVATE, null);
			// Ensures the table exists so that a fresh install returns an empty list instead of
			// failing.
			String sqlStr = "CREATE TABLE if not exists Devices ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[groupID] INTEGER,[car] text,[status] INTEGER,[icon] text,[userStr] text,[lat] text,[lng] text,[acc] INTEGER,[isGT08] INTEGER,[isShowAcc] INTEGER)";
			sqLiteDatabase.execSQL(sqlStr);
			// The same status grouping as selDeviceByDeviceStatus is used, with groupID inserted
			// into the SQL as an int and only userStr bound. A statusInt other than 0, 1 or 2
			// leaves sql null, the query throws, and the list comes back empty.
			switch (statusInt) {
			case 0: {
				sql = String.format("SELECT * FROM Devices Where groupID = " + groupID
						+ " AND userStr = ?");
			}
				break;
			case 1: {
				sql = String.format("SELECT * FROM Devices Where groupID = " + groupID
						+ " AND status IN (1,2)"
						+ " AND userStr = ?");
			}
				break;
			case 2: {
				sql = String.format("SELECT * FROM Devices Where groupID = " + groupID
						+ " AND status IN (0,3,4)"
						+ " AND userStr = ?");
			}
				break;
			}
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { userStr });
			// Columns are looked up by name, so their position in SELECT * does not matter.
			// indexId and userStr are not copied into the model.
			while (cursor.moveToNext()) {
				DeviceStatusModel _deviceStatus = new DeviceStatusModel();
				_deviceStatus.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				_deviceStatus.name = cursor.getString(cursor
						.getColumnIndex("name"));
				_deviceStatus.groupID = cursor.getInt(cursor
						.getColumnIndex("groupID"));
				_deviceStatus.car = cursor.getString(cursor
						.getColumnIndex("car"));
				_deviceStatus.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				_deviceStatus.icon = cursor.getString(cursor
						.getColumnIndex("icon"));
				_deviceStatus.lat = cursor.getString(cursor
						.getColumnIndex("lat"));
				_deviceStatus.lng = cursor.getString(cursor
						.getColumnIndex("lng"));
				_deviceStatus.acc = cursor.getInt(cursor
						.getColumnIndex("acc"));
				_deviceStatus.isGT08 = cursor.getInt(cursor
						.getColumnIndex("isGT08"));
				_deviceStatus.isShowAcc = cursor.getInt(cursor
						.getColumnIndex("isShowAcc"));
				listModel.add(_deviceStatus);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listModel;
	}

	/**
	 * 搜索设备
	 * 
	 * @param context
	 * @param conditionStr
	 * @return
	 */
	public ArrayList<DeviceStatusModel> searchDevice(Context context,
			String conditionStr, String userStr) {
		ArrayList<DeviceStatusModel> listModel = new ArrayList<DeviceStatusModel>();
		SQLiteDatabase sqLiteDatabase;
		try {
			sqLiteDatabase = context
			.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
					Context.MODE_PRIVATE, null);
			String sqlStr = "CREATE TABLE if not exists Devices ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[groupID] INTEGER,[car] text,[status] INTEGER,[icon] text,[userStr] text,[lat] text,[lng] text,[acc] INTEGER,[isGT08] INTEGER,[isShowAcc] INTEGER)";
			sqLiteDatabase.execSQL(sqlStr);
			// The parentheses make the userStr filter apply to both the name match and the car
			// match.
			String sql = "SELECT * FROM Devices"
					+ " Where (name Like ?"
					+ " OR car Like ?) AND userStr = ?";
			// Wrapping the text in % makes a substring match: "12" finds the name "A12B". A % or _
			// inside conditionStr acts as a wildcard, and an empty conditionStr becomes "%%",
			// which matches every row whose name or car is not null.
			String likeStr = "%" + conditionStr + "%";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { likeStr, likeStr, userStr });
			while (cursor.moveToNext()) {
				DeviceStatusModel _deviceStatus = new DeviceStatusModel();
				_deviceStatus.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				_deviceStatus.name = cursor.getString(cursor
						.getColumnIndex("name"));
				_deviceStatus.groupID = cursor.getInt(cursor
						.getColumnIndex("groupID"));
				_deviceStatus.car = cursor.getString(cursor
						.getColumnIndex("car"));
				_deviceStatus.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				_deviceStatus.icon = cursor.getString(cursor
						.getColumnIndex("icon"));
				_deviceStatus.lat = cursor.getString(cursor
						.getColumnIndex("lat"));
				_deviceStatus.lng = cursor.getString(cursor
						.getColumnIndex("lng"));
				_deviceStatus.acc = cursor.getInt(cursor
						.getColumnIndex("acc"));
				_deviceStatus.isGT08 = cursor.getInt(cursor.getColumnIndex("isGT08"));
				_deviceStatus.isShowAcc = cursor.getInt(cursor.getColumnIndex("isShowAcc"));
				listModel.add(_deviceStatus);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listModel;
	}

	/**
	 * 得到指定帐号所有设备的位置信息
	 * 
	 * @param context
	 * @param userStr
	 * @return
	 */
	public ArrayList<DeviceStatusModel> getDeviceLocation(Context context, String userStr) {
		ArrayList<DeviceStatusModel> listModel = new ArrayList<DeviceStatusModel>();
		SQLiteDatabase sqLiteDatabase;
		try {
			sqLiteDatabase = context
			.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",
					Context.MODE_PRIVATE, null);
			String sqlStr = "CREATE TABLE if not exists Devices ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[groupID] INTEGER,[car] text,[status] INTEGER,[icon] text,[userStr] text,[lat] text,[lng] text,[acc] INTEGER,[isGT08] INTEGER,[isShowAcc] INTEGER)";
			sqLiteDatabase.execSQL(sqlStr);
			// Returns every device of the account, whatever its status or group, mapped the same
			// way as the other list queries.
			String sql = String.format("SELECT * FROM Devices WHERE userStr = ?");
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { userStr });
			while (cursor.moveToNext()) {
				DeviceStatusModel _deviceStatus = new DeviceStatusModel();
				_deviceStatus.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				_deviceStatus.name = cursor.getString(cursor
						.getColumnIndex("name"));
				_deviceStatus.groupID = cursor.getInt(cursor
						.getColumnIndex("groupID"));
				_deviceStatus.car = cursor.getString(cursor
						.getColumnIndex("car"));
				_deviceStatus.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				_deviceStatus.icon = cursor.getString(cursor
						.getColumnIndex("icon"));
				_deviceStatus.lat = cursor.getString(cursor
						.getColumnIndex("lat"));
				_deviceStatus.lng = cursor.getString(cursor
						.getColumnIndex("lng"));
				_deviceStatus.acc = cursor.getInt(cursor
						.getColumnIndex("acc"));
				_deviceStatus.isGT08 = cursor.getInt(cursor.getColumnIndex("isGT08"));
				_deviceStatus.isShowAcc = cursor.getInt(cursor.getColumnIndex("isShowAcc"));
				listModel.add(_deviceStatus);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listModel;
	}
}
