package cn.zendatec.zmn.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.LOG;

/**
 * zip 解压与打包
 */
public class ZipUtil {
    private static final String TAG = "Test ZipUtil";

    /** 解压到 destDir，失败时抛出异常 */
    public static void unzip(String destDir, String zipPath, Context context) throws IOException {
        File dest = new File(destDir);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Each entry is written under dest by its stored name, and existing files are
                // overwritten.
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created because an archive may list files without their
                    // folder entries.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // copy stops at the end of the current entry, and zis stays open for the
                        // next one.
                        FileUtils.copy(zis, out);
                    }
                }
            }
        }
    }

    /** 把文件夹打包为 zipPath，返回是否成功 */
    public static boolean zipFolder(String folderPath, String zipPath) {
        File folder = new File(folderPath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The folder's own name is the top-level entry, so "/a/web" is stored as "web/...".
            addToZip(zos, folder, folder.getName() + "/");
            return true;
        } catch (IOException e) {
            LOG.e(TAG, "zipFolder failed", e);
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zos, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            throw new IOException("文件夹不存在：" + folder);
        }
        // An entry ending in "/" marks a directory, so empty folders are kept.
        zos.putNextEntry(new ZipEntry(prefix));
        zos.closeEntry();
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zos, child, prefix + child.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(prefix + child.getName()));
                try (InputStream in = new FileInputStream(child)) {
                    FileUtils.copy(in, zos);
                }
                // Each entry must be closed before the next putNextEntry.
                zos.closeEntry();
            }
        }
    }
}
