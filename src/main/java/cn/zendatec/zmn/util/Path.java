package cn.zendatec.zmn.util;

import android.os.Environment;

import cn.zendatec.zmn.MyApplication;

import java.io.File;

/**
 * 应用文件路径：根路径为应用内部存储 files 目录，启动页设置
 */
public class Path {
    /** 拍照保存目录，与 FileUtils.getFolderName 的格式一致（无结尾分隔符） */
    public static final String DCIM_ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Camera";

    private static String rootPath;
    private static String h5Path;

    /**
     * No separator is added here. The value should end with one, because the getters append names
     * directly.
     */
    public static void setRootPath(String path) {
        rootPath = path;
    }

    /** 以分隔符结尾；启动页未设置时取应用的 files 目录 */
    public static String getRootPath() {
        if (rootPath == null) {
            // This fills the value lazily when setRootPath was never called, which needs
            // MyApplication to be created first.
            rootPath = MyApplication.getApplication().getFilesDir().getAbsolutePath() + File.separator;
        }
        return rootPath;
    }

    public static void setH5Path(String path) {
        h5Path = path;
    }

    /** "file:" 加根路径 */
    public static String getH5Path() {
        if (h5Path == null) {
            // For example, root "/x/files/" gives "file:/x/files/".
            h5Path = "file:" + getRootPath();
        }
        return h5Path;
    }

    public static String getDownloadPath() {
        return getRootPath() + "download" + File.separator;
    }

    public static String getCachePath() {
        return getRootPath() + "cache" + File.separator;
    }
}
