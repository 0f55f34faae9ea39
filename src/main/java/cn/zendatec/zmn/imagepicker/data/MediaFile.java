/*
 * Holds one media item's path and the name of its parent folder, both filled in by the media store
 * query.
 */
package cn.zendatec.zmn.imagepicker.data;

/**
 * 媒体库中的一张图片或一段视频
 */
public class MediaFile {
    private String path;
    private String folderName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
