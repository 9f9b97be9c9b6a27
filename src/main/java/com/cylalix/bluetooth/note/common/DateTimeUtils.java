/*
 * Converts between Date and String by a numeric style code, gives the gap between two dates in
 * seconds, and builds yyyy-MM-dd or MM-dd strings for days of the current month. The day helpers
 * add an offset to this month's 1st and bound the result by getMonthLastDay, which keeps the
 * current time of day. Each call builds its own SimpleDateFormat, so no formatter is shared.
 */
package com.cylalix.bluetooth.note.common;

import android.text.TextUtils;

import com.cylalix.hxx.utils.MathUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具类
 *
 */
public class DateTimeUtils {
	public static Date getDateTimeNow(){
		Date time = new Date();
		return time;
	}
	/**
	 * 将日期转换为指定格式的时间字符串
	 * @param datetime
	 * @param style
	 * @return
	 */
	public static String Datetime2String(Date datetime, int style ){
		// A null date skips the switch and yields the empty string.
		String strReturn="";
		// Any exception thrown while formatting is swallowed, leaving the empty string.
		try{
			SimpleDateFormat datetimeFormat=null;
			if(datetime!=null)
			{
				// Styles 1, 8 and unlisted codes share yyyyMMddHHmmss, and 6 and 10 share yyyy-MM;
				// style 4 gives two spaces, as in 2008.06.23  10:05.
				switch (style)
				{
				case 1://日期例子：19991210173020
					datetimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 2://10:05:00
					datetimeFormat = new SimpleDateFormat("HH:mm:ss");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 3://2008-06-23 10:05:00:996
					datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 4:
					datetimeFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 5:
					datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 6:
					datetimeFormat = new SimpleDateFormat("yyyy-MM");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 7:
					datetimeFormat = new SimpleDateFormat("MM-dd");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 8:
					datetimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 9:
					datetimeFormat = new SimpleDateFormat("yyyyMM");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 10:
					datetimeFormat = new SimpleDateFormat("yyyy-MM");
					strReturn = datetimeFormat.format(datetime);
					break;
				case 11:
					datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					strReturn = datetimeFormat.format(datetime);
					break;
				default://19991210173020
					datetimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					strReturn = datetimeFormat.format(datetime);
					break;
				}
			}
			else
			{
				strReturn = "";
			}
		}
		catch(Exception ex)
		{

		}
		return strReturn;
	}

	/**
	 * 根据指定格式将字符串转换为日期类型
	 * @param str
	 * @param style
	 * @return
	 */
	public static Date ConverToDate(String str,int style) {
		// Null or empty input returns the current time rather than null.
		if(TextUtils.isEmpty(str)){
			return new Date();
		}
		Date date = new Date();
		// The codes differ from Datetime2String: 2 parses yyyy-MM-dd HH:mm, not HH:mm:ss, and
		// codes other than 1, 2, 5 and 8 expect yyyy-MM-dd HH:mm:ss; a failed parse prints the
		// trace and returns now.
		switch (style) {
		case 1:// 日期类型：yyyyMMddHHmmss
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				date = sdf.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 2:// 日期类型：yyyy-MM-dd HH:mm
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				date = sdf2.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 5:// 日期类型：yyyy-MM-dd
			SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = sdf4.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 8:// 日期类型：yyyyMMddHHmmss
			SimpleDateFormat sdf5 = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				date = sdf5.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		default:// 日期类型：yyyy-MM-dd HH:mm:ss
			SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = sdfd.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
		return date;
	}
	/**
	 * 计算两个时间密度相差的秒数
	 * @param startTime
	 * @param endTime
	 * @param scale
	 * @return
	 */
    public static double difDatetime(Date startTime,Date endTime,int scale) {
    	// The difference is absolute, so argument order does not matter; dates 1500 ms apart give
    	// 1500, which is passed to div with 1000 and scale.
    	double d = Math.abs(endTime.getTime() -startTime.getTime());
    	return MathUtils.div(d,1000,scale);
     }
    /**
     * 获得本月第一天日期
     * @return
     */
 	public static String getMonthFirstDay(){
 		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
 		Calendar cal = Calendar.getInstance(); 
 		cal.set(Calendar.DAY_OF_MONTH,cal.getActualMinimum(Calendar.DAY_OF_MONTH));
 		return datetimeFormat.format(cal.getTime());
 	}
 	/**
 	 * 返回月份第几天的年月日
 	 * @param day
 	 * @return
 	 */
 	public static String getDayOfMonth(int day){
 		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
 		Calendar last = getMonthLastDay();
 		// The clone keeps last on the month's final day for the bound check.
 		Calendar cal = (Calendar) last.clone(); 
 		cal.set(Calendar.DAY_OF_MONTH,cal.getActualMinimum(Calendar.DAY_OF_MONTH));
 		// Day 0 is the 1st and day 5 the 6th; offsets past the month end fail the check.
 		cal.add(Calendar.DAY_OF_YEAR, day);
 		// cal and last share a time of day, so landing on the last day is equal, not before: in a
 		// 30-day month day 28 gives the 29th, and day 29 gives empty.
 		if(cal.before(last)){
 			return datetimeFormat.format(cal.getTime());
 		}else{
 			return "";
 		}
 	}
 	
 	/**
 	 * 返回月份第几天的月日
 	 * @param day
 	 * @return
 	 */
 	public static String getDayTime(int day){
 		SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd");
 		Calendar last = getMonthLastDay();
 		Calendar cal = (Calendar) last.clone(); 
 		cal.set(Calendar.DAY_OF_MONTH,cal.getActualMinimum(Calendar.DAY_OF_MONTH));
 		// Same offset and exclusive bound as getDayOfMonth.
 		cal.add(Calendar.DAY_OF_YEAR, day);
 		if(cal.before(last)){
 			return datetimeFormat.format(cal.getTime());
 		}else{
 			return "";
 		}
 	}

 	/**
 	 * 返回月份第几天的月日
 	 * @param day
 	 * @return
 	 */
 	public static String getLabDayOfMonth(int day){
 		SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd");
 		Calendar cal = Calendar.getInstance(); 
 		cal.set(Calendar.DAY_OF_MONTH,cal.getActualMinimum(Calendar.DAY_OF_MONTH));
 		cal.add(Calendar.DAY_OF_YEAR, day);
 		// cal is read before getMonthLastDay's calendar, so the last day passes: in a 30-day month
 		// day 29 gives the 30th.
 		if(!cal.after(getMonthLastDay())){
 			return datetimeFormat.format(cal.getTime());
 		}else{
 			return "";
 		}
 	}
 	
    /**
     * 获得本月最后一天日期
     * @return
     */
 	public static Calendar getMonthLastDay(){
 	    Calendar cal = Calendar.getInstance();   
 	    // Only the day changes; hours, minutes and seconds stay at the current time.
 	    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));  
 	    return cal;   
 	}
}
