/*
 * Delivers the grouped scan result. Implementers must switch to the UI thread before touching
 * views.
 */
package cn.zendatec.zmn.imagepicker.listener;

import cn.zendatec.zmn.imagepicker.data.MediaFolder;

import java.util.List;

/**
 * 媒体扫描完成回调，在扫描线程中调用
 */
public interface MediaLoadCallback {
    void loadMediaSuccess(List<MediaFolder> mediaFolder);
}
