/*
 * Runnable that scans device images with ImageScanner, groups them into folders with
 * MediaHandler.getImageFolder, and hands the folders to the callback. All the work happens inside
 * run(), so the thread that runs this task does both the scanning and the callback.
 */
package cn.zendatec.zmn.imagepicker.task;

import android.content.Context;

import cn.zendatec.zmn.imagepicker.data.MediaFile;
import cn.zendatec.zmn.imagepicker.listener.MediaLoadCallback;
import cn.zendatec.zmn.imagepicker.loader.ImageScanner;
import cn.zendatec.zmn.imagepicker.loader.MediaHandler;

import java.util.ArrayList;

/**
 * 功    能：加载图片线程
 */
public class ImageLoadTask implements Runnable {

    private Context mContext;
    private ImageScanner mImageScanner;
    private MediaLoadCallback mMediaLoadCallback;

    public ImageLoadTask(Context ctx, MediaLoadCallback callback){
        mContext = ctx;
        mMediaLoadCallback = callback;
        mImageScanner = new ImageScanner(ctx);
    }


    @Override
    public void run() {
        //加载图片
        ArrayList<MediaFile> mediaList = new ArrayList<>();
        // If no scanner exists, the empty list is kept, so the callback still fires with no
        // folders.
        if(null != mImageScanner){
            mediaList = mImageScanner.queryMedia();
        }

        //解析并回调
        if(null != mMediaLoadCallback){
            // Runs on the task's own thread, not necessarily the UI thread, and is called even
            // when the list is empty.
            mMediaLoadCallback.loadMediaSuccess(MediaHandler.getImageFolder(mContext, mediaList));
        }
    }
}
