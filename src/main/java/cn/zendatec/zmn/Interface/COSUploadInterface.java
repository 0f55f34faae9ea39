/*
 * Receives progress updates and the failure or success outcome of a COS upload.
 */
package cn.zendatec.zmn.Interface;

/**
 * 腾讯云COS上传进度与结果
 */
public interface COSUploadInterface {
    void uploadProgress(long progress, long max);

    void uploadFail(String errorMessage);

    /** fileName 为对象地址（域名加对象键） */
    void uploadSuccess(String fileName);
}
