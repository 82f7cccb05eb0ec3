/*
 * Static text helpers: pulling a dial code from brackets, mapping a month and day to a zodiac sign
 * name, and computing an age from a birth date. They also build level labels and format distances.
 * The coordinate overload of getDistance computes a great-circle distance in metres and passes it
 * to the integer overload for formatting, which in turn uses StringUtil.parseNumber2.
 */
package com.fenvovan.utils;

import java.util.Calendar;

public class TextUtils {
	/**
	 * "China(86)" gives "+86", using the first "(" and the last ")". If there are no brackets in
	 * that order, it returns out, or in when out is null.
	 */
	public static String getCountryCodeBracketsInfo(String in, String out) {
		if (in.contains("(") && in.contains(")")) {
			int leftBrackets = in.indexOf("(");
			int rightBrackets = in.lastIndexOf(")");
			if (leftBrackets < rightBrackets) {
				out = "+" + in.substring(leftBrackets + 1, rightBrackets);
				return out;
			}
		}
		if (out == null) {
			out = in;
		}
		return out;
	}

	/**
	 * 根据月份和日期获取星座
	 * 
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getConstellation(int month, int day) {
		// month is 1-based here; for an invalid month or day the result stays "".
		String str = "";
		// 水瓶座，1月20日～2月18日
		if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
			System.out.println("111111111111=====" + month + "--" + day);
			str = "水瓶座";
		}
		// 双鱼座 2月19日～3月20日
		else if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
			System.out.println("1111222222222111==" + month + "--" + day);
			str = "双鱼座";
		}
		// 白羊座 3月21日～4月19日
		else if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
			System.out.println("333333333===" + month + "--" + day);
			str = "白羊座";
		}
		// 金牛座 4月20日～5月20日
		else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
			str = "金牛座";
		}
		// 双子座 5月21日～6月21日
		else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
			str = "双子座";
		}
		// 巨蟹座 6月22日～7月22日
		else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
			str = "巨蟹座";
		}
		// 狮子座 7月23日～8月22日
		else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
			str = "狮子座";
		}
		// 处女座 8月23日～9月22日
		else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
			str = "处女座";
		}
		// 天秤座 9月23日～10月23日
		else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
			str = "天秤座";
		}
		// 天蝎座 10月24日～11月22日
		else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
			str = "天蝎座";
		}
		// 射手座 11月23日～12月21日
		else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
			str = "射手座";
		}
		// 魔蝎座 12月22日～1月19日
		else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
			str = "魔蝎座";
		}
		return str;
	}

	/**
	 * 根据年月日计算年龄
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static int getAge(int year, int month, int day) {
		int age;
		// 当前时间
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.YEAR) >= year) { // 出生年不晚于今年
			// Calendar.MONTH is zero-based, with January as 0, so month is compared in that
			// numbering.
			if (calendar.get(Calendar.MONTH) == month) { // 同一月
				// For example, if the current year is birth year plus 30 and this is the birth
				// month, day 5 before a birthday on day 10 gives 29.
				if (calendar.get(Calendar.DATE) >= day) { // 当前天数 大于 出生天数
					age = calendar.get(Calendar.YEAR) - year;
				} else { // 当前天树 小于 出生日期天数：今年生日未到
					age = calendar.get(Calendar.YEAR) - year - 1;
				}
			} else if (calendar.get(Calendar.MONTH) > month) { // 当前月份大于出生日期月份
				age = calendar.get(Calendar.YEAR) - year;
			} else { // 当前月份小于出生日期月份：今年生日未到
				age = calendar.get(Calendar.YEAR) - year - 1;
			}
		} else { // 出生年晚于今年
			age = calendar.get(Calendar.YEAR) - year;
		}
		// A birth date in the future gives a negative difference, which is raised to 0.
		if (age < 0) {
			age = 0;
		}
		return age;
	}

	/**
	 * 计算等级
	 * 
	 * @param type
	 * @param level
	 * @return
	 */
	public static String getGrade(int type, int level) {
		String str = "";
		// Types other than 1 and 2 give "".
		switch (type) {
		case 1:
			str = "恋人等级   Lv." + level;
			break;
		case 2:
			str = "聊天等级   Lv." + level;
			break;
		}
		return str;
	}

	/**
	 * 距离计算
	 * 
	 * @param distance
	 *            单位为米
	 * @return
	 */
	public static String getDistance(int distance) {
		String str = "";
		if (distance == 0) { // 距离为0米
			str = "0m";
		} else if (distance < 100) { // 在100米内
			str = "100m内";
		} else if (distance < 1000) { // 在1000m以内
			str = distance + "m";
		} else { // 往km处理
			// 1234 m becomes 1.234, which formats as "1.23km".
			double num = (double) distance / 1000;
			str = StringUtil.parseNumber2(num) + "km";
		}
		return str;
	}

	/**
	 * Earth's equatorial radius in metres, the WGS-84 value.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 根据经纬度计算距离
	 * 
	 * @param lon1
	 *            经度
	 * @param lat1
	 *            纬度
	 * @param lon2
	 *            经度
	 * @param lat2
	 *            纬度
	 * @return 格式化后的距离
	 */
	public static String getDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lon1) - rad(lon2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle, then scaled by the radius to metres.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals and then to whole metres, so the formatter gets an int distance;
		// note that longitude comes before latitude in the parameters.
		double num = Math.round(s * 10000) * 0.0001;
		int distance = (int) Math.round(Math.abs(num));

		return getDistance(distance);

	}
}
