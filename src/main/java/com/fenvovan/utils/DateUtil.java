/*
 * Parses server and birthday time strings through one shared parser and formats them for lists,
 * profiles and messages. The public methods that take a string all go through parse. On failure
 * they fall back to the raw input, the current time or today, so none of them returns null.
 */
package com.fenvovan.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。服务器时间为 "yyyy-MM-dd HH:mm:ss"，生日为 "yyyy-MM-dd"（日可不补零）或 "yyyyMMdd"。
 */
public class DateUtil {

	/**
	 * Tried in this order: "2015-03-05 10:20" fails the seconds pattern and is then taken by the
	 * minutes pattern.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd" };

	/** 按已知格式解析，失败返回 null；纯数字且超过 8 位视为毫秒 */
	private static Date parse(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		// Nine or more digits are read as epoch milliseconds, so the 8-digit "19880101" still goes
		// to the yyyyMMdd pattern.
		if (s.matches("\\d{9,}")) {
			return new Date(Long.parseLong(s));
		}
		for (String p : PATTERNS) {
			// A new formatter for each attempt, since a SimpleDateFormat instance is not safe to
			// share across threads.
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			// The whole string must be consumed; otherwise a pattern that matches only a prefix
			// would be accepted and the rest ignored.
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/** 列表用："刚刚 / n分钟前 / n小时前 / n天前" */
	public static String friendly_time(String time) {
		Date d = parse(time);
		if (d == null) {
			return time == null ? "" : time;
		}
		// Whole minutes; a future time gives a negative count and so "刚刚". Example: 90 minutes
		// gives "1小时前", 1500 minutes gives "1天前".
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return minutes / (60 * 24) + "天前";
	}

	/** 资料页用：一天内同 friendly_time，昨天显示"昨天 HH:mm"，更早显示日期 */
	public static String friendly_time2(String time) {
		Date d = parse(time);
		if (d == null) {
			return time == null ? "" : time;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = today.getTimeInMillis();
		// The one-hour test keeps very recent times relative across midnight: at 00:20, a time of
		// 23:50 yesterday shows "30分钟前", not "昨天 23:50".
		if (d.getTime() >= start || System.currentTimeMillis() - d.getTime() < 60 * 60000) {
			return friendly_time(time);
		}
		// Anything from yesterday's midnight onward.
		if (d.getTime() >= start - 24 * 60 * 60000L) {
			return "昨天 " + format("HH:mm", d);
		}
		return format("yyyy-MM-dd", d);
	}

	/** 最后活跃时间："MM-dd HH:mm" */
	public static String getTime(String time) {
		Date d = parse(time);
		return d == null ? (time == null ? "" : time) : format("MM-dd HH:mm", d);
	}

	/** 日期部分 "yyyy-MM-dd" */
	public static String getShortDate(String time) {
		Date d = parse(time);
		return d == null ? (time == null ? "" : time) : format("yyyy-MM-dd", d);
	}

	/** 今天 "yyyy-MM-dd" */
	public static String getStringDateShort() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 消息时间：今天显示 "HH:mm"，否则 "MM-dd HH:mm" */
	public static String getStringDateLong2(long ms) {
		Date d = new Date(ms);
		// Same-day test compares the formatted date with today's date string.
		if (format("yyyy-MM-dd", d).equals(getStringDateShort())) {
			return format("HH:mm", d);
		}
		return format("MM-dd HH:mm", d);
	}

	/** 服务器时间转毫秒，无法解析时按当前时间 */
	public static long getStime(String time) {
		Date d = parse(time);
		return d == null ? System.currentTimeMillis() : d.getTime();
	}

	/** "yyyy-MM-dd" 转 Date，无法解析时为今天 */
	public static Date strToDate(String date) {
		return getDate(date);
	}

	/** 接受 "19880101" 与 "yyyy-MM-d"，无法解析时为今天 */
	public static Date getDate(String date) {
		Date d = parse(date);
		return d == null ? new Date() : d;
	}
}
