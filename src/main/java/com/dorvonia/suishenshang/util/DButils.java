/*
 * Reads every city's name and pinyin from the app's city.db, opened read-only, into a list sorted
 * by pinyin. It never creates or copies the database, so it returns null until that file exists in
 * the app's database directory.
 */
package com.dorvonia.suishenshang.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvonia.suishenshang.pojo.City;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地城市数据库
 */
public class DButils {

	private static final String CITY_DB = "city.db";

	/**
	 * 读取本地数据库中的城市，没有数据库时为null
	 */
	public static List<City> getCitiesFromDB(Context context) {
		File file = context.getDatabasePath(CITY_DB);
		if (!file.exists()) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<City> cities = new ArrayList<City>();
		Cursor c = db.rawQuery("SELECT name, pinYin FROM city ORDER BY pinYin", null);
		while (c.moveToNext()) {
			City city = new City();
			city.setName(c.getString(0));
			city.setPinYin(c.getString(1));
			cities.add(city);
		}
		c.close();
		db.close();
		return cities;
	}
}
