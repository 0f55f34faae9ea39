package cn.zendatec.zmn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtil {

    /** 已安装包的信息，未安装时为 null */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info. An absent package throws, and that is mapped to
            // null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
