/*
 * Runnable that scans device videos with VideoScanner, groups them into folders with
 * MediaHandler.getVideoFolder, and hands the folders to the callback. All the work happens inside
 * run(), so the thread that runs this task does both the scanning and the callback.
 */
package cn.zendatec.zmn.imagepicker.task;

import android.content.Context;

import cn.zendatec.zmn.imagepicker.data.MediaFile;
import cn.zendatec.zmn.imagepicker.listener.MediaLoadCallback;
import cn.zendatec.zmn.imagepicker.loader.MediaHandler;
import cn.zendatec.zmn.imagepicker.loader.VideoScanner;

import java.util.ArrayList;

/**
 * 功    能：加载视频线程
 */
public class VideoLoadTask implements Runnable {

    private Context mContext;
    private VideoScanner mVideoScanner;
    private MediaLoadCallback mMediaLoadCallback;

    public VideoLoadTask(Context ctx, MediaLoadCallback callback){
        mContext = ctx;
        mMediaLoadCallback = callback;
        mVideoScanner = new VideoScanner(ctx);
    }


    @Override
    public void run() {
        //加载视频
        ArrayList<MediaFile> mediaList = new ArrayList<>();
        // If no scanner exists, the empty list is kept, so the callback still fires with no
        // folders.
        if(null != mVideoScanner){
            mediaList = mVideoScanner.queryMedia();
        }

        //解析并回调
        if(null != mMediaLoadCallback){
            // Runs on the task's own thread, not necessarily the UI thread, and is called even
            // when the list is empty.
            mMediaLoadCallback.loadMediaSuccess(MediaHandler.getVideoFolder(mContext, mediaList));
        }

    }
}
