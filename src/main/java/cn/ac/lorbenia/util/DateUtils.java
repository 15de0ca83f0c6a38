/*
 * Formats the current time and measures millisecond gaps between two instants, given as Joda
 * DateTime values or as TIME_MILLIS strings.
 */
package cn.ac.lorbenia.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateUtils {

    public static final String TIME_MILLIS="yyyy-MM-dd HH:mm:ss.SSS";


    public static String now(String format){
        return DateTime.now().toString(format);
    }

    /**
     * 获取两个时间的时间差
     * @return 返回时间差毫秒
     */
    public static long betweenMillis(DateTime startTime, DateTime endTime){
        // Null on either side yields 0, the same as two equal times.
        if( startTime==null || endTime==null){
            return 0;
        }
        // Signed: an end before the start gives a negative result.
        return endTime.getMillis() - startTime.getMillis();
    }

    /**
     * 获取两个时间的时间差
     * @param startTime 格式为yyyy-MM-dd HH:mm:ss.SSS
     * @param endTime 格式为yyyy-MM-dd HH:mm:ss.SSS
     * @return 返回时间差毫秒
     */
    public static long betweenMillis(String startTime, String endTime){
        if( startTime==null || endTime==null){
            return 0;
        }
        // Strings that do not match the pattern make parse throw IllegalArgumentException.
        DateTime builtStartTime = DateTime.parse(startTime, DateTimeFormat.forPattern(TIME_MILLIS));
        DateTime builtEndTime = DateTime.parse(endTime, DateTimeFormat.forPattern(TIME_MILLIS));
        // Absolute value, so argument order is irrelevant here, unlike the DateTime overload.
        return Math.abs(builtEndTime.getMillis() - builtStartTime.getMillis());
    }


}
