/*
 * Helpers that format Date and millisecond values as strings in fixed patterns, parse strings back
 * to Date, and measure or spell out durations. Each pattern gets a new SimpleDateFormat per call
 * in the default locale and time zone, so no formatter state is shared between calls.
 */
package com.cylalix.hxx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
* 日期和时间工具类 
* 
*/
public class DateTimeUtils {
	/**
	* 得到当前日期和时间
	* 
	* @return Date
	*/
	public static Date getDateTimeNow() { 
		Date time = new Date(); 
		return time; 
	}
	
	/**
	 * style picks the pattern: 1 compact yyyyMMddHHmmss, 2 time only, 3 with milliseconds after a
	 * colon, 4 yyyy-MM-dd HH:mm:ss, 5 date only; any other value falls back to the style 1
	 * pattern. A null date yields the empty string.
	 */
	public static String Datetime2String(Date datetime, int style) {
		String dateStr = "";
		if (datetime != null) {
			switch (style) {
				case 1 : {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					dateStr = formatter.format(datetime);
					break;
				}
				case 2 : {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					dateStr = formatter.format(datetime);
					break;
				}
				case 3 : {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
					dateStr = formatter.format(datetime);
					break;
				}
				case 4 : {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					dateStr = formatter.format(datetime);
					break;
				}
				case 5 : {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					dateStr = formatter.format(datetime);
					break;
				}
				default : {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					dateStr = formatter.format(datetime);
					break;
				}
			}
		}
		return dateStr;
	}
	/**
	 * 转换字符串为date类型
	 * @param str
	 * @param style
	 * @return
	 */
	public static Date ConverToDate(String str, int style) {
		// An empty string, or text that fails to parse, returns the current time, because date
		// starts as new Date() and is only replaced by a successful parse; style 1 reads
		// yyyyMMddHHmmss and any other style reads yyyy-MM-dd HH:mm:ss.
		Date date;
		if ("".equals(str)) {
			date = new Date();
		} else {
			date = new Date();
			switch (style) {
				case 1 : {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					try {
						date = sdf.parse(str);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				}
				default : {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						date = sdf.parse(str);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return date;
	}
	/**
	 * 计算时间差,单位秒
	 * @param startTime
	 * @param endTime
	 * @param scale
	 * @return
	 */
	public static double difDatetime(Date startTime, Date endTime, int scale) {
		// The gap is taken as an absolute value, so argument order does not matter; the
		// millisecond difference and 1000.0 are passed to MathUtils.div along with scale.
		return MathUtils.div(Math.abs(endTime.getTime() - startTime.getTime()), 1000.0, scale);
	}
	/**
	 * 得到当前时间
	 * @return 当前的时间
	 */
	public static String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new Date());
		return time;
	}
	/**
	 * 得到long时间
	 * @return 当前的时间
	 */
	public static long getLongDate() {
		return new Date().getTime();
	}
	/**
	 * 将long转换为字符串
	 * @param time
	 * @return
	 */
	public static String getMsgDate(long time) {
		String date = "";
		// A time of exactly 0 gives the empty string rather than the epoch; otherwise integer
		// division drops the sub-second part, so 1500 and 1000 ms format the same.
		if (time != 0) {
			long lSysTime1 = time / 1000;//秒
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = new Date(lSysTime1 * 1000);
			date = sdf.format(dt);
		}

		return date;
	}
	/**
	 * 将long转换为字符串
	 * @param time
	 * @return
	 */
	public static String getDate(long time) {
		String date = "";
		if (time != 0) {
			long lSysTime1 = time / 1000;//秒
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt = new Date(lSysTime1 * 1000);
			date = sdf.format(dt);
		}

		return date;
	}
	/**
	 * 将Long型的时间转换为中文日期字符串
	 * @param time
	 * @return
	 */
	public static String getDate1(long time) {
		// Same zero check and truncation to whole seconds as getMsgDate, formatted with Chinese
		// year, month and day markers.
		String date = "";
		if (time != 0) {
			long lSysTime1 = time / 1000;//秒
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			Date dt = new Date(lSysTime1 * 1000);
			date = sdf.format(dt);
		}

		return date;
	}
	
	/**将int型的秒数转换为刻度时间
	 * @param data
	 * @return
	 */
	public static String getDataStr(int data){
		// Starts from the wall-clock text 1970-01-01 08:00:00 in the default time zone and adds
		// data seconds, so 90 gives 1970-01-01 08:01:30 and negative values move earlier.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			c.setTime(sdf.parse("1970-01-01 08:00:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.SECOND, data);
		return sdf.format(c.getTime());
	}
	/**
	 * 将时间转换为字符串
	 * 
	 * @param mss
	 * @return
	 */
	public static String formatDuring(long mss) {
		// Leading zero units are left out but inner ones are kept: 61000 ms gives 1分1秒, 3600000
		// gives 1小时0分0秒, and 90061000 gives 1天1小时1分1秒.
		long days = (mss) / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return 0 == days ? 0 == hours ? 0 == minutes ? seconds
				+ "秒" : minutes + "分" + seconds + "秒" : hours + "小时" + minutes
				+ "分" + seconds + "秒" : days + "天" + hours + "小时" + minutes + "分"
				+ seconds + "秒";
	}
	/**
	 * 比較時間日期大小。前者大1，後者大-1，相等0
	 * @param dt1
	 * @param dt2
	 * @return
	 */
	public int compareDate(Date dt1,Date dt2){ 
		{ 
			// An instance method, so it needs a DateTimeUtils object; dates are compared by their
			// millisecond values.
			if(dt1.getTime() > dt2.getTime()) 
			{ 
				return 1;
			} 
			else if(dt1.getTime() < dt2.getTime()) 
			{ 
				return -1;
			} 
			else
			{ 
				return 0; 
			} 
		}
	}
}
