/*
 * Stores fault records per account in a FaultList table inside the same database file as the
 * device cache. addFaultList appends one row per call, delFaultList removes every row of an
 * account, and selFault reads them back as FaultModel objects. Each method opens and closes its
 * own connection and prints any exception instead of passing it on.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.FaultModel;

import java.util.ArrayList;

/**
 * Fault records cached in the same database file as Devices, scoped by userStr. Every method
 * except createFaultListTable recreates the table if it is missing, so the methods can be
 * called in any order.
 */
public class FaultListSQLiteDAL {
	
	/**
	 * 创建数据库表
	 * 
	 * @param context
	 */
	public void createFaultListTable(Context context) {
		try {
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
					"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
			// indexId is the only key and id is not unique, so adding the same fault twice keeps
			// two rows, and selFault returns both.
			String sql = "CREATE TABLE if not exists FaultList ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[deviceUtcTime] text,[faultCode] text,[faultDetail] text)";
			sqLiteDatabase.execSQL(sql);
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * 插入故障信息
	 * @param context
	 * @param faultModel
	 * @param userStr
	 */
	public void addFaultList(Context context, FaultModel faultModel, String userStr){
		try{
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
					"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
			String sqlStr = "CREATE TABLE if not exists FaultList ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[deviceUtcTime] text,[faultCode] text,[faultDetail] text)";
			sqLiteDatabase.execSQL(sqlStr);
			sqLiteDatabase
					.execSQL(
							"INSERT INTO FaultList VALUES (NULL,?,?,?,?,?)",
							new Object[] { faultModel.id,
									userStr,
									faultModel.deviceUtcTimeStr,
									faultModel.faultCodeStr,
									faultModel.faultDetailStr});
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除故障
	 * @param context
	 * @param userStr
	 */
	public void delFaultList(Context context, String userStr){
		try{
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
					"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
			String sqlStr = "CREATE TABLE if not exists FaultList ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[deviceUtcTime] text,[faultCode] text,[faultDetail] text)";
			sqLiteDatabase.execSQL(sqlStr);
			// Deletes every fault stored under this account; rows of other accounts stay.
			String sql = String.format("DELETE FROM FaultList WHERE userStr = ?");
			sqLiteDatabase.execSQL(sql, new Object[] { userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询故障信息
	 * @param context
	 * @param userStr
	 * @return
	 */
	public ArrayList<FaultModel> selFault(Context context, String userStr){
		ArrayList<FaultModel> listModel = new ArrayList<FaultModel>();
		try{
			SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
					"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
			String sqlStr = "CREATE TABLE if not exists FaultList ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[userStr] text,[deviceUtcTime] text,[faultCode] text,[faultDetail] text)";
			sqLiteDatabase.execSQL(sqlStr);
			// Rows come back in whatever order SQLite returns them, since the query has no ORDER
			// BY.
			String sql = String.format("SELECT * FROM FaultList Where userStr = ?");
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { userStr });
			while(cursor.moveToNext()){
				FaultModel faultModel = new FaultModel();
				// Columns are read by name; indexId and userStr are not copied into the model.
				faultModel.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				faultModel.deviceUtcTimeStr = cursor.getString(cursor
						.getColumnIndex("deviceUtcTime"));
				faultModel.faultCodeStr = cursor.getString(cursor
						.getColumnIndex("faultCode"));
				faultModel.faultDetailStr = cursor.getString(cursor
						.getColumnIndex("faultDetail"));
				listModel.add(faultModel);
			}
			
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return listModel;
	}

}
