/*
 * Caches each device's last position, keyed by device id and userStr. Every public method opens
 * the shared database file through open, which creates the Tracking table on first use, runs one
 * statement and closes. The schema does not force one row per key, so a caller checks
 * selTrackingByIDRInt and then picks addTracking or updateTrackingByID. Exceptions are caught and
 * printed, and the class offers no read of the stored fields.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;

/**
 * Local copy of each device's last received position, one row per device id and userStr key, in
 * the same database file as Devices.
 */
public class TrackingSQLiteDAL {

	/**
	 * 打开数据库并确保位置表存在
	 */
	private SQLiteDatabase open(Context context) {
		SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
				"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
		// course, isStop and acc are stored as integers; every other field is stored as text
		// exactly as the model holds it.
		sqLiteDatabase.execSQL("CREATE TABLE if not exists Tracking ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[deviceUtcDate] text,[latitude] text,[longitude] text,[olatitude] text,[olongitude] text,[speed] text,[course] INTEGER,[isStop] INTEGER,[distance] text,[icon] text,[acc] INTEGER)");
		return sqLiteDatabase;
	}

	/**
	 * 查询该设备位置的条数
	 */
	public int selTrackingByIDRInt(Context context, String userStr, int deviceId) {
		// Returns 0 both for an unknown device and for a failed query.
		int i = 0;
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Tracking WHERE id = ? AND userStr = ?",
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
	 * 添加设备位置
	 */
	public void addTracking(Context context, TrackingModel model, int deviceId, String userStr) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// The leading NULL fills indexId, and the 13 values follow the CREATE column order. A
			// schema change must be mirrored here and in the UPDATE.
			sqLiteDatabase.execSQL("INSERT INTO Tracking VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { deviceId, userStr, model.deviceUtcDate, model.latitude, model.longitude,
							model.olatitude, model.olongitude, model.speed, model.course, model.isStop,
							model.distance, model.icon, model.acc });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改设备位置
	 */
	public void updateTrackingByID(Context context, TrackingModel model, String userStr, int deviceId) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// This rewrites every row with this device id and userStr. It is a silent no-op when
			// none exists.
			sqLiteDatabase.execSQL("UPDATE Tracking SET deviceUtcDate = ?, latitude = ?, longitude = ?, olatitude = ?, olongitude = ?, speed = ?, course = ?, isStop = ?, distance = ?, icon = ?, acc = ? WHERE id = ? AND userStr = ?",
					new Object[] { model.deviceUtcDate, model.latitude, model.longitude, model.olatitude,
							model.olongitude, model.speed, model.course, model.isStop, model.distance,
							model.icon, model.acc, deviceId, userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
