/*
 * Receives progress updates and the failure or success outcome of a COS download.
 */
package cn.zendatec.zmn.Interface;

/**
 * 腾讯云COS下载进度与结果
 */
public interface COSDownloadInterface {
    void downloadProgress(long progress, long max);

    void downloadFail(String errorMessage);

    /** fileName 为下载到本地的文件路径 */
    void downloadSuccess(String fileName);
}
