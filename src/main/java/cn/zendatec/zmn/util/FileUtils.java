package cn.zendatec.zmn.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件与路径工具
 */
public class FileUtils {

    public static boolean isFileExist(String filePath) {
        // A directory path gives false.
        return filePath != null && new File(filePath).isFile();
    }

    /** 文件字节数，不存在时为 0 */
    public static long getFileSize(String filePath) {
        // A missing file also gives 0, so 0 cannot tell an empty file from an absent one.
        return filePath == null ? 0 : new File(filePath).length();
    }

    /** 所在文件夹路径，无结尾分隔符；如 /a/b/c.jpg 得 /a/b */
    public static String getFolderName(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = filePath.lastIndexOf(File.separator);
        // A path without a separator gives "", e.g. "c.jpg".
        return index == -1 ? "" : filePath.substring(0, index);
    }

    /** 含扩展名的文件名 */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Without a separator, lastIndexOf is -1 and the whole path is returned.
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    public static String getFileNameWithoutExtension(String filePath) {
        String fileName = getFileName(filePath);
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "a.tar", and ".hidden" gives "".
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }

    /** 不含点的扩展名，没有时为空串 */
    public static String getFileExtension(String filePath) {
        String fileName = getFileName(filePath);
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? "" : fileName.substring(dot + 1);
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && deleteSingleFile(new File(filePath));
    }

    public static boolean deleteSingleFile(File file) {
        // Directories give false; deleteDir handles those.
        return file.isFile() && file.delete();
    }

    public static boolean makeDirs(String filePath) {
        File folder = new File(filePath);
        // True when the folder already exists, so repeated calls still succeed.
        return folder.isDirectory() || folder.mkdirs();
    }

    /** 可读的大小文字，如 1536 得 "1.50KB" */
    public static String convertSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides until the value is below 1024 or the unit is GB. For example, 1536 gives 1.50KB,
        // and 2 TB prints "2048.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as decimal separator.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static double convertSizeInMB(long size) {
        // For example, 1048576 bytes gives 1.0.
        return size / 1024.0 / 1024.0;
    }

    /** content:// 或 file:// 的 Uri 对应的本地路径 */
    public static String videoUri2File(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider has no DATA column. Returns null when there is no row.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /** 把文件夹内容复制到目标文件夹，已有文件被覆盖 */
    public static void copyDir(String srcPath, String destPath) throws IOException {
        File src = new File(srcPath);
        // listFiles gives null when the path is missing or not a folder.
        File[] children = src.listFiles();
        if (children == null) {
            throw new IOException("文件夹不存在：" + srcPath);
        }
        File dest = new File(destPath);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("无法创建文件夹：" + destPath);
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getPath(), target.getPath());
            } else {
                // FileOutputStream truncates an existing target before writing.
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    /** 删除文件夹及其全部内容 */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        // The folder is removed after its contents, because delete fails on a non-empty folder.
        // Failures are ignored.
        dir.delete();
    }

    /**
     * Neither stream is closed here; the caller owns both. CommonUtil and ZipUtil also use this.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
