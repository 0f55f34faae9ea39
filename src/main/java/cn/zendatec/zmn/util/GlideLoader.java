package cn.zendatec.zmn.util;

import android.widget.ImageView;

import cn.zendatec.zmn.imagepicker.utils.ImageLoader;

import com.bumptech.glide.Glide;

/**
 * 用 Glide 加载选图页面的缩略图与大图
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String path) {
        // centerCrop fills the thumbnail cell by cropping overflow. The preview below keeps the
        // whole image.
        Glide.with(imageView.getContext()).load(path).centerCrop().into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).into(imageView);
    }

    /**
     * Nothing is released here; Glide keeps its own memory cache.
     */
    @Override
    public void clearMemoryCache() {
    }
}
