/*
 * Keeps alarm records in a private SQLite database file, in one table named WarmList where each
 * row is tagged with a user string. Each public method opens the database, runs CREATE TABLE IF
 * NOT EXISTS, runs its one statement, then closes the connection. Rows are written by addWarmList,
 * read back per user by selWarm and removed per user by delWarmList. Exceptions are printed and
 * not rethrown, so callers get no error signal.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WarmListModel;

import java.util.ArrayList;

public class WarmListSQLiteDAL {

	/**
	 * 创建SQLite表
	 * @param context 上下文
	 */
	public void createWarmListTable(Context context){
		try {
			// MODE_PRIVATE keeps the file readable only by this app, and the file is created on
			// the first call. The table's indexId is assigned by SQLite, so rows with the same id
			// and user may coexist.
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",Context.MODE_PRIVATE, null);
			

			// 创建表
			db.execSQL("CREATE TABLE "
					+ "if not exists WarmList"
					+ " ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER,"
					+ "[notificationType] INTEGER,"
					+ "[userStr] text,"
					+ "[name] text,"
					+ "[model] text,"
					+ "[geoName] text,"
					+ "[deviceDate] text,"
					+ "[createDate] text)"
					);
			db.close();// 关闭连接
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
	
	/**
	 * Stores one alarm row for the given user. Calling it twice with the same model stores two
	 * rows, because nothing checks for duplicates.
	 */
	public void addWarmList(Context context,WarmListModel warmListModel,String userStr){
		try {
			// Every method repeats the CREATE TABLE IF NOT EXISTS, so any of them works on a fresh
			// install before createWarmListTable has run. A schema change must be made in all
			// four copies.
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",Context.MODE_PRIVATE, null);
			
			//创建表
			db.execSQL("CREATE TABLE "
					+ "if not exists WarmList"
					+ " ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER,"
					+ "[notificationType] INTEGER,"
					+ "[userStr] text,"
					+ "[name] text,"
					+ "[model] text,"
					+ "[geoName] text,"
					+ "[deviceDate] text,"
					+ "[createDate] text)"
					);
			//插入数据
			db.execSQL("INSERT INTO WarmList VALUES (NULL,?,?,?,?,?,?,?,?)",
					new Object[]{
					warmListModel.id,
					warmListModel.notificationType,
					userStr,
					warmListModel.name,
					warmListModel.model,
					warmListModel.geoName,
					warmListModel.deviceDate,
					warmListModel.createDate,
					});
			
			// The connection is opened and closed on each call, so no handle is held between
			// calls.
			db.close();
		}  catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes every alarm row for the given user; a user with no rows leaves the table unchanged.
	 */
	public void delWarmList(Context context,String userStr){
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",Context.MODE_PRIVATE, null);
			
			//创建表
			db.execSQL("CREATE TABLE "
					+ "if not exists WarmList"
					+ " ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER,"
					+ "[notificationType] INTEGER,"
					+ "[userStr] text,"
					+ "[name] text,"
					+ "[model] text,"
					+ "[geoName] text,"
					+ "[deviceDate] text,"
					+ "[createDate] text)"
					);
			
			// userStr is bound as a parameter, so quotes in it cannot change the statement.
			String sql = "DELETE FROM WarmList WHERE userStr = ?";
			db.execSQL(sql, new Object[]{userStr});
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Builds one model per row of the given user in the order the cursor returns them; indexId and
	 * userStr are not copied into the models.
	 */
	public ArrayList<WarmListModel> selWarm(Context context,String userStr){
		
		// Created before the try, so an exception still returns the rows read up to that point, or
		// an empty list.
		ArrayList<WarmListModel> warmLists = new ArrayList<WarmListModel>();
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db",Context.MODE_PRIVATE, null);
			
			//创建表
			db.execSQL("CREATE TABLE "
					+ "if not exists WarmList"
					+ " ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER,"
					+ "[notificationType] INTEGER,"
					+ "[userStr] text,"
					+ "[name] text,"
					+ "[model] text,"
					+ "[geoName] text,"
					+ "[deviceDate] text,"
					+ "[createDate] text)"
					);
			
			String sql = "SELECT * FROM WarmList Where userStr = ?";
			Cursor c = db.rawQuery(sql,new String[]{userStr});
			// The cursor starts before the first row, so an empty result skips the loop and
			// returns an empty list.
			while(c.moveToNext()){
					WarmListModel warmList = new WarmListModel();
					// Columns are found by name here, unlike the insert, which depends on column
					// order.
					warmList.id = c.getInt(c.getColumnIndex("id"));
					warmList.notificationType = c.getInt(c.getColumnIndex("notificationType"));
					warmList.name = c.getString(c.getColumnIndex("name"));
					warmList.model = c.getString(c.getColumnIndex("model"));
					warmList.geoName = c.getString(c.getColumnIndex("geoName"));
					warmList.deviceDate = c.getString(c.getColumnIndex("deviceDate"));
					warmList.createDate = c.getString(c.getColumnIndex("createDate"));
					warmLists.add(warmList);
			}
			c.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return warmLists;
	}
}
