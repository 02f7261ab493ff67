/*
 * Keeps each account's groups as rows of a local SQLite table. Every public method reopens the
 * database through open, which creates the table on first use, runs one statement and closes it
 * again, so no connection is held between calls. Counts go through count, reads through
 * selAllGroup, and writes through addGroup and delGroupByUserId; addGroupDefault is addGroup with
 * id 0. Database failures are caught inside, and callers then see 0, an empty list or no change.
 * addGroup inserts without looking for an existing id, so the count methods are the way to test
 * first.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserGroupModel;

import java.util.ArrayList;

/**
 * Local cache of the device groups, in the same database file as Devices and scoped by the
 * userStr account key. The default group has id 0 and the name 默认组.
 */
public class GroupSQLiteDAL {

	/**
	 * 打开数据库并确保分组表存在
	 */
	private SQLiteDatabase open(Context context) {
		SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(
				"NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
		// indexId is the table's own key and id is the group id copied from the model, so several
		// accounts can each hold a group 0 without clashing.
		sqLiteDatabase.execSQL("CREATE TABLE if not exists UserGroups ([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[userStr] text)");
		return sqLiteDatabase;
	}

	/**
	 * Counts by running a SELECT * and reading the cursor's row count. It returns 0 both when
	 * nothing matches and when opening or querying throws.
	 */
	private int count(Context context, String sql, String[] args) {
		int i = 0;
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
			i = cursor.getCount();
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return i;
	}

	/**
	 * 查询指定帐号的默认组数量
	 */
	public int selDefaultGroupByUserIdRInt(Context context, String userStr) {
		// 0 means addGroupDefault has not been run for this account. 2 or more means it was run
		// more than once, because nothing prevents duplicates.
		return count(context, "SELECT * FROM UserGroups WHERE id = 0 AND userStr = ?", new String[] { userStr });
	}

	/**
	 * 查询指定帐号的分组数量（含默认组）
	 */
	public int selGroupByUserIdRInt(Context context, String userStr) {
		return count(context, "SELECT * FROM UserGroups WHERE userStr = ?", new String[] { userStr });
	}

	/**
	 * 添加默认组
	 */
	public void addGroupDefault(Context context, String userStr) {
		UserGroupModel group = new UserGroupModel();
		group.id = 0;
		group.name = "默认组";
		addGroup(context, group, userStr);
	}

	/**
	 * 添加分组
	 */
	public void addGroup(Context context, UserGroupModel userGroup, String userStr) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// The leading NULL lets AUTOINCREMENT assign indexId. The three placeholders follow
			// the CREATE column order id, name, userStr, so any change to that order must be
			// repeated here.
			sqLiteDatabase.execSQL("INSERT INTO UserGroups VALUES (NULL,?,?,?)",
					new Object[] { userGroup.id, userGroup.name, userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定帐号的所有分组
	 */
	public void delGroupByUserId(Context context, String userStr) {
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			sqLiteDatabase.execSQL("DELETE FROM UserGroups WHERE userStr = ?", new Object[] { userStr });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询指定帐号的所有分组，默认组在前
	 */
	public ArrayList<UserGroupModel> selAllGroup(Context context, String userStr) {
		ArrayList<UserGroupModel> listModel = new ArrayList<UserGroupModel>();
		try {
			SQLiteDatabase sqLiteDatabase = open(context);
			// Ascending id puts group 0 before any group with a higher id. Duplicate rows are
			// returned as they are.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM UserGroups WHERE userStr = ? ORDER BY id",
					new String[] { userStr });
			while (cursor.moveToNext()) {
				UserGroupModel userGroup = new UserGroupModel();
				// Columns are looked up by name, so SELECT * works whatever the column order.
				// indexId and userStr are not copied into the model.
				userGroup.id = cursor.getInt(cursor.getColumnIndex("id"));
				userGroup.name = cursor.getString(cursor.getColumnIndex("name"));
				listModel.add(userGroup);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listModel;
	}
}
