/*
 * Formats a count of seconds as zero-padded clock text, either hours:minutes:seconds or
 * minutes:seconds.
 */
package com.cylalix.hxx.exam;

public class TimeHelper {

    /**
     * 3725 gives "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    public static String formatTime(int totalSeconds) {   

        int seconds = totalSeconds % 60;   
        int minutes = (totalSeconds / 60)% 60;   
        int hours = totalSeconds / 3600;   

       return new StringBuilder().append(hours >= 10 ? hours : "0" + hours)   
              .append(":").append(minutes >= 10 ? minutes : "0" + minutes)   
              .append(":").append(seconds >= 10 ? seconds : "0" + seconds).toString();   
    }   
    
    /**
     * Minutes are not carried into hours: 3725 gives "62:05".
     */
    public static String formatTimeMinute(int totalSeconds) {   

        int seconds = totalSeconds % 60;   
        int minutes = (totalSeconds / 60);   

       return new StringBuilder().append( minutes >= 10 ? minutes :   "0" + minutes)   
              .append(":").append(seconds >= 10 ? seconds : "0" + seconds).toString();   
    }   
}
