/*
 * Queries a media store collection for file paths and groups them by parent folder name. query
 * returns items newest first. getImageFolder and getVideoFolder pass them to group, which puts an
 * all-items folder first and then one folder per distinct name in first-seen order. As a result,
 * folders appear in the order of their newest item.
 */
package cn.zendatec.zmn.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.zendatec.zmn.imagepicker.data.MediaFile;
import cn.zendatec.zmn.imagepicker.data.MediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询媒体库并按文件夹分组，"全部" 文件夹在首位
 */
public class MediaHandler {

    /** 媒体库中的文件，按修改时间最新的在前 */
    static ArrayList<MediaFile> query(Context context, Uri uri) {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        // Reads only the DATA column, the file path. try-with-resources closes the cursor, and a
        // null cursor yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                MediaFile mediaFile = new MediaFile();
                String path = cursor.getString(0);
                mediaFile.setPath(path);
                File parent = new File(path).getParentFile();
                // Files without a parent get an empty folder name, so they all share one group.
                mediaFile.setFolderName(parent == null ? "" : parent.getName());
                mediaFiles.add(mediaFile);
            }
        }
        return mediaFiles;
    }

    public static List<MediaFolder> getImageFolder(Context context, ArrayList<MediaFile> imageFiles) {
        return group("全部图片", imageFiles);
    }

    public static List<MediaFolder> getVideoFolder(Context context, ArrayList<MediaFile> videoFiles) {
        return group("全部视频", videoFiles);
    }

    private static List<MediaFolder> group(String allName, ArrayList<MediaFile> mediaFiles) {
        // LinkedHashMap keeps insertion order, so group order follows the newest-first input. For
        // example, a/x.jpg, b/y.jpg and a/z.jpg give folder a with two files, then folder b.
        Map<String, ArrayList<MediaFile>> folders = new LinkedHashMap<>();
        for (MediaFile mediaFile : mediaFiles) {
            ArrayList<MediaFile> list = folders.get(mediaFile.getFolderName());
            if (list == null) {
                list = new ArrayList<>();
                folders.put(mediaFile.getFolderName(), list);
            }
            list.add(mediaFile);
        }
        List<MediaFolder> result = new ArrayList<>();
        // The all-items folder holds the input list itself, not a copy.
        result.add(new MediaFolder(allName, mediaFiles));
        for (Map.Entry<String, ArrayList<MediaFile>> entry : folders.entrySet()) {
            result.add(new MediaFolder(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
