package cn.zendatec.zmn.util;

/**
 * 版本号比较
 */
public class VersionUtil {

    /**
     * candidate 是否比 base 新：按点分隔逐段比较数字，缺少的段按 0 计，如 1.06.008.001 &lt; 1.6.8.2
     */
    public static boolean isNewer(String base, String candidate) {
        String[] baseParts = base.split("\\.");
        String[] candidateParts = candidate.split("\\.");
        for (int i = 0; i < Math.max(baseParts.length, candidateParts.length); i++) {
            // Leading zeros vanish when parsed, so "06" equals "6". A non-numeric part throws
            // NumberFormatException.
            long b = i < baseParts.length ? Long.parseLong(baseParts[i].trim()) : 0;
            long c = i < candidateParts.length ? Long.parseLong(candidateParts[i].trim()) : 0;
            if (c != b) {
                return c > b;
            }
        }
        // Equal versions, such as "1.0" and "1", are not newer.
        return false;
    }
}
