/*
 * Static mutable fields shared across the whole app with no synchronization. They hold launch
 * parameters, the certificate mode and the server addresses.
 */
package cn.zendatec.zmn.config;

/**
 * 应用运行配置：启动参数与服务器地址
 */
public class Configuration {
    /** 待打开的公开课ID，路由到页面后清空 */
    public static String PUBLIC_CLASS_ID = "";
    /** 拉起应用时传入的账号 */
    public static String LOGIN_USER_NAME = "";
    /**
     * Paired with LOGIN_USER_NAME and empty until set.
     */
    public static String LOGIN_USER_PASSWORD = "";
    /** true: 只信任 assets/certificate.cer；false: 使用系统证书 */
    public static boolean isCheck = false;
    /** 版本检测地址 */
    public static String UPDATE_URL = "https://YOUR_UPDATE_SERVER/app/checkVersion";
    /** 腾讯云COS存储桶地址 */
    public static String COS_ENDPOINT = "https://YOUR_COS_BUCKET_ENDPOINT";
}
