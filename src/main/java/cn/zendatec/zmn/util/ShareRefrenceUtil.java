package cn.zendatec.zmn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的本地键值存储
 */
public class ShareRefrenceUtil {
    private static final String FILE_NAME = "zmn_share_data";

    private static SharedPreferences preferences(Context context) {
        // The application context lets callers pass any context. All keys share one private file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 返回保存的字符串，未保存时为 null */
    public static String get(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void save(Context context, String key, String value) {
        // apply writes to disk in the background, but get sees the new value at once.
        preferences(context).edit().putString(key, value).apply();
    }
}
