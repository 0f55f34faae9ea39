/*
 * Pairs a folder name with its media files. The list is stored by reference, so a change made to
 * it through either holder is seen by both.
 */
package cn.zendatec.zmn.imagepicker.data;

import java.util.ArrayList;

/**
 * 一个文件夹中的媒体文件
 */
public class MediaFolder {
    private final String folderName;
    private final ArrayList<MediaFile> mediaFileList;

    public MediaFolder(String folderName, ArrayList<MediaFile> mediaFileList) {
        this.folderName = folderName;
        this.mediaFileList = mediaFileList;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<MediaFile> getMediaFileList() {
        return mediaFileList;
    }
}
