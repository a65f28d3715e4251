/*
 * Formats dates into display strings with fixed patterns and the Chinese locale. getData compares
 * a date with the current moment and picks a relative label or a fuller format.
 */
package com.branofen.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static final String DAY_OF_YEAR = "yyyy-MM-dd";
	public static final String DAY_OF_MONTH = "MM-dd";
	public static final String TIME_OF_YEAR = "yyyy-MM-dd HH:mm";

	/**
	 * 根据日期返回时间描述
	 * 
	 * @param date
	 * @return
	 */
	public static String getData(Date date) {
		Calendar day = Calendar.getInstance();
		// Cloning before setTime keeps now at the current moment while day takes the given date.
		Calendar now = (Calendar) day.clone();
		day.setTime(date);
		String time = null;
		// Any year difference uses the full format, so a date on the last day of the previous year
		// shows in full rather than as yesterday.
		if (day.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
			time = sdf.format(date);
		} else {// 同一年
			// With today as day 100 of the year, day 97 gives minus 3 and the MM-dd form, day 99
			// gives yesterday, day 100 gives today, and any later day falls to the full format.
			if (day.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) < -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
				time = sdf.format(date);
			} else if (day.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);
				time = "昨天 " + sdf.format(date);
			} else if (day.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);
				time = "今天 " + sdf.format(date);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
				time = sdf.format(date);
			}
		}
		return time;
	}

	/**
	 * 返回时间,时间格式
	 * 
	 * @param formatStr
	 * @return
	 */
	public static String getTime(String formatStr) {
		// Formats the current time, so getTime(DAY_OF_YEAR) returns today's date.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINESE);
		return sdf.format(new Date());
	}

	public static String getTime(Date date, String formatStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINESE);
		return sdf.format(date);
	}

	public static String getDay4Month(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINESE);
		return sdf.format(date);
	}
}
