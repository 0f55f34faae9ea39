package cn.zendatec.zmn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /** 按 pattern 解析的时间的毫秒时间戳，不匹配时抛出 ParseException */
    public static long date2TimeStamp(String dateText, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them over.
        format.setLenient(false);
        return format.parse(dateText).getTime();
    }
}
