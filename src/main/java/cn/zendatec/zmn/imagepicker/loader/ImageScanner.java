/*
 * Wraps the shared media query for the external image collection. Each queryMedia call runs a
 * fresh query on the calling thread.
 */
package cn.zendatec.zmn.imagepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

import cn.zendatec.zmn.imagepicker.data.MediaFile;

import java.util.ArrayList;

/**
 * 查询媒体库中的图片，最新的在前
 */
public class ImageScanner {
    private final Context mContext;

    public ImageScanner(Context context) {
        mContext = context;
    }

    public ArrayList<MediaFile> queryMedia() {
        return MediaHandler.query(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
