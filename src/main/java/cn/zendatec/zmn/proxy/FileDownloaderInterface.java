/*
 * Listener for a download's outcome: success, an error message, or progress.
 */
package cn.zendatec.zmn.proxy;

public interface FileDownloaderInterface {
    void downloadSuccess();

    void downloadError(String error);

    void downloadProcess(int progress);
}
