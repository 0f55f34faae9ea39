/*
 * A lazily created, process-wide singleton that holds the options ImagePickerActivity reads.
 * Callers chain the setters and then call start. The options live on this single instance and are
 * never reset, so settings from one use carry into the next until changed.
 */
package cn.zendatec.zmn.imagepicker;

import android.app.Activity;
import android.content.Intent;

import cn.zendatec.zmn.imagepicker.activity.ImagePickerActivity;
import cn.zendatec.zmn.imagepicker.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 图片/视频选择器入口：设置选项后 start 打开选择页面，结果中 "selectItems" 为所选路径
 */
public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ImagePicker instance;

    private String title;
    private boolean showImage = true;
    private boolean showVideo = true;
    private int maxCount = 1;
    /**
     * Never null, because setImagePaths swaps a null argument for an empty list. The activity
     * works on a copy of this list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /** 选择页面没有拍照入口 */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    /**
     * Upper bound on selections. The activity refuses new picks once the selected count reaches
     * it.
     */
    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** 选择页面只展示图片或只展示视频，不会同时选择 */
    public ImagePicker setSingleType(boolean singleType) {
        return this;
    }

    /** null 表示不保留上一次的选择 */
    public ImagePicker setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths == null ? new ArrayList<>() : imagePaths;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // The Intent carries no options, because the activity reads them from getInstance. Set
        // every option before calling this.
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
