// Stand-in for UMeng's share SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage extends BaseMediaObject {
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /**
     * Keeps only the file's path as text, whereas UMeng's UMImage shares the image itself.
     */
    public UMImage(Context context, File file) {
        this.url = file.getPath();
    }
}
