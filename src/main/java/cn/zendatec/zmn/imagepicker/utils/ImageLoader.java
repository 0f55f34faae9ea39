/*
 * Contract for loading thumbnails and previews into views and clearing the memory cache;
 * Serializable, so an implementation can be stored in a Bundle.
 */
package cn.zendatec.zmn.imagepicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * 功    能：图片加载器
 */
public interface ImageLoader extends Serializable {
    void loadImage(ImageView imageView, String path);
    void loadPreImage(ImageView imageView, String path);
    void clearMemoryCache();
}
