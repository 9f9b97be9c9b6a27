/*
 * Converts between epoch milliseconds, date strings in a few SimpleDateFormat patterns and display
 * text, and also pulls small values out of JSON or letter-digit strings. Each method builds its
 * own SimpleDateFormat or DecimalFormat per call, so the methods share no formatter state and need
 * no call order. The pattern fields are public and non-final, so getTwoDay, isToday and
 * setDefPlanFinishTime follow whatever value format holds when they run.
 */
package com.cylalix.hxx.work.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	
	/**
	 * Of these patterns only format is read inside this class; the other methods use literal
	 * patterns.
	 */
	public static String format = "yyyy-MM-dd";
	public static String format1 = "yyyy-MM-dd HH:mm:ss";
	public static String format2 = "yyyy-MM";
	public static String format3 = "yyyy-MM-dd HH:mm";
	public static String format4 = "MM-dd HH:mm";
	public static final int YEAR=0;
	public static final int MONTH=1;
	public static final int DAY_OF_MONTH=2;
	public static String getYearOrMonth(int what, String timeLong){
		String word = "";
		// Keeps the text before the first space and splits it on '-', so for a yyyy-MM-dd value
		// MONTH gives the zero-padded month such as "07"; an unknown selector returns "".
		String[] time = timeLong.split(" ");
		String[] monthOrDay=time[0].split("-");
		if(YEAR==what){
			word =monthOrDay[0];
		}else if (MONTH==what){
			word=monthOrDay[1];
		}else if(DAY_OF_MONTH==what){
			word=monthOrDay[2];
		}
		return word;
	}
	  /**    
	 * 计算两个时间差，返回的是的天数   
	 * @param sj1
	 * @param sj2
	 * @return   计算后相差天数
	 */    
	  public static long getTwoDay(String sj1,String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);
	    long day = 0;    
	    try {                   
	    	  Date date = myFormatter.parse(sj1);                   
              Date mydate = myFormatter.parse(sj2);                   
              // Integer division truncates, so a 47-hour gap gives 1; the result is negative when
              // sj1 is earlier, and an unparseable string returns 0.
              day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);    
	    } catch (Exception e) {    
	     return 0;    
	    }    
	    return day;    
	  } 
	  public static boolean isToday(String time) {
		  if (!TextUtils.isEmpty(time)) {
			  String[] date = time.split(" ");
			  String s = time;
			// A string of only spaces splits to an empty array, so this guard keeps s as the whole
			// string and the comparison then fails.
			if (date.length > 0 ) {
				s = date[0];
			}
			String currentTime = formatDate(System.currentTimeMillis(), format);
			return s.equals(currentTime);
		  }
		return false;
	}
	  public static boolean isPreDay(String time){
		  if (!TextUtils.isEmpty(time)) {
			  String[] date = time.split(" ");
			  String s = time;
			if (date.length > 0 ) {
				s = date[0];
			}
			  Calendar ca = Calendar.getInstance();
			  ca.setTime(new Date());
			  // Calendar.add rolls across month and year boundaries, so on the first of a month
			  // this lands on the previous month's last day.
			  ca.add(Calendar.DATE, -1);
			  Date preDay = ca.getTime();
			  SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			  return s.equals(sf.format(preDay));
		  }
		return false;
	  }
	
	public static String setDefPlanFinishTime(){
		// 默认完成时间为两天后的22点
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		ca.add(Calendar.DATE, 2);
		Date day = ca.getTime();
		SimpleDateFormat sf = new SimpleDateFormat(format);
		String time = sf.format(day);
		// Only the date comes from the calendar; the time is fixed text, giving a yyyy-MM-dd
		// HH:mm:ss value two days ahead at 22:00:00.
		return time+" "+"22:00:00";
	}
	/**
	 * 时间转换
	 * @param timeLong 时间
	 * @param format 
	 * @return
	 * yyyy 年
	 *MM 月
	 *dd 日期
	 *HH 小时 (24小时制)
	 *mm 分钟
	 *ss 秒
	 *E 星期
	 *a 上下午	
	 */
	public static String formatDate(long timeLong ,String format){
		Date date = new Date(timeLong);
		// Uses the default locale and time zone; the pattern parameter shadows the field of the
		// same name.
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);   
		String dateString = myFormatter.format(date); 
		return dateString;
	}
	
	public static String getMonth(String date){
		if(TextUtils.isEmpty(date)) return date;
		String month = date;
		if (month.length() > 1) {
			int index = month.indexOf("0");
			// Strips one leading zero so "07" becomes "7"; a lone "0" is kept by the length check.
			if (index == 0) {
				month = month.substring(1, month.length());
			}
		}
		// The input must be a decimal number or parseInt throws; values outside 1 to 12 keep their
		// digits, so "13" returns "13月".
		if (Integer.parseInt(month) == 1) {
			month = "一";
		} else if (Integer.parseInt(month) == 2) {
			month = "二";
		} else if (Integer.parseInt(month) == 3) {
			month = "三";
		} else if (Integer.parseInt(month) == 4) {
			month = "四";
		} else if (Integer.parseInt(month) == 5) {
			month = "五";
		} else if (Integer.parseInt(month) == 6) {
			month = "六";
		} else if (Integer.parseInt(month) == 7) {
			month = "七";
		} else if (Integer.parseInt(month) == 8) {
			month = "八";
		} else if (Integer.parseInt(month) == 9) {
			month = "九";
		} else if (Integer.parseInt(month) == 10) {
			month = "十";
		} else if (Integer.parseInt(month) == 11) {
			month = "十一";
		} else if (Integer.parseInt(month) == 12) {
			month = "十二";
		}
		month = month +"月";
		return month;
	}
	
	
	/**
	 * 替换多处特殊字符
	 * @param data
	 * @return
	 */
	public static String replaceCharacter(String data){
		// Removes every backslash, then drops a quote before '[' or after ']', so an array stored
		// as a quoted, escaped string becomes a bare JSON array.
		String threeStep = data.replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		Log.d("lq", " threeStep = " + threeStep);
		return threeStep;
	}
	public static String getResourceId(String data) {
		String id = "";
		if(!TextUtils.isEmpty(data)){
		try {
		    JSONObject json = new JSONObject(data);
		    // getString throws on a missing key and that is caught, so empty input, bad JSON and a
		    // missing key all return "".
		    id= json.getString("resourceId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		return id;
	}
	public static int letterToNum(String s) {
		if (!TextUtils.isEmpty(s)) {
		String reg = "[a-zA-Z]";
		StringBuffer strBuf = new StringBuffer();
		s = s.toLowerCase();
		if (s == null || "".equals(s)) {
			return -1;
		} else {
			char[] chars = s.toCharArray();
			for (char c : chars) {
				if (String.valueOf(c).matches(reg)) {
					// c - 97 maps 'a' to 0 through 'z' to 25 as decimal text, so "b3" becomes
					// "13"; other characters are kept as they are and the whole must still parse
					// as an int.
					strBuf.append(c - 97);
				} else {
					strBuf.append(c);
				}
			}
			return Integer.valueOf(strBuf.toString());
		}
		}
		return -1;
	}
	/**
	 * 获取百分数
	 * @param d  double类型数字
	 * @param str 百分数格式  如 ###.##%
	 * @return
	 */
	public static String decimalToPercent(double d, String str) {
		// A trailing % in the pattern makes DecimalFormat multiply by 100, so 0.1234 with
		// "###.##%" gives "12.34%".
		DecimalFormat df = new DecimalFormat(str);
		String percent = df.format(d);
		return percent;
	}
	/**
	 * 将yyyy-MM-dd HH:mm:ss转化成MM-dd HH:mm
	 * @param dateTime
	 * @return
	 */
	public static String stringToString(String dateTime) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df1.parse(dateTime);
			return df.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@SuppressLint("SimpleDateFormat") 
    public static String parserWorkDate(String dateString){
    	Date curTime = new Date();
    	//获取系统时间
    	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	//输入格式
    	try {
			Date date = formatter.parse(dateString);
			// Compares Date.getYear values in the default time zone; on a parse failure the input
			// string is returned unchanged.
			int curYear = curTime.getYear();
			int dateYear = date.getYear();
			if(curYear == dateYear){
				DateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");
				dateString = fmt.format(date);
			}else{
				// A different year adds a two-digit year to the same month-day-time layout.
				DateFormat fmt = new SimpleDateFormat("yy-MM-dd HH:mm");
				dateString = fmt.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return dateString;
    }

}
