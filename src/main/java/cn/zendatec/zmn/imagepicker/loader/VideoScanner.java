/*
 * Wraps the shared media query for the external video collection. Each queryMedia call runs a
 * fresh query on the calling thread.
 */
package cn.zendatec.zmn.imagepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

import cn.zendatec.zmn.imagepicker.data.MediaFile;

import java.util.ArrayList;

/**
 * 查询媒体库中的视频，最新的在前
 */
public class VideoScanner {
    private final Context mContext;

    public VideoScanner(Context context) {
        mContext = context;
    }

    public ArrayList<MediaFile> queryMedia() {
        return MediaHandler.query(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
