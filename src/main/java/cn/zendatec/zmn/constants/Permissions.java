/*
 * Groups the runtime permissions each feature must request into arrays. Each _API33 variant is for
 * Android 13 and above, where the split media permissions take the place of the storage read and
 * write pair. The caller picks the array that matches both the feature and the SDK level.
 */
package cn.zendatec.zmn.constants;

import android.Manifest;

/**
 * 各功能需要动态申请的权限；_API33 为 Android 13 及以上使用的媒体权限
 */
public class Permissions {
    /**
     * Phone state only, with no Android 13 variant.
     */
    public static final String[] PERMISSIONS_BASE = {
            Manifest.permission.READ_PHONE_STATE};

    public static final String[] PERMISSIONS_READ_AND_WRITE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Replaces the storage pair with image read access only.
     */
    public static final String[] PERMISSIONS_READ_AND_WRITE_API33 = {
            Manifest.permission.READ_MEDIA_IMAGES};

    public static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] PERMISSIONS_CAMERA_API33 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES};

    public static final String[] PERMISSIONS_RECORD = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Video recording keeps camera and microphone and swaps the storage pair for video read
     * access.
     */
    public static final String[] PERMISSIONS_RECORD_API33 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO};

    public static final String[] PERMISSIONS_LOGIN = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Login needs only video read access on Android 13 and above.
     */
    public static final String[] PERMISSIONS_LOGIN_API33 = {
            Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * Calendar access has no _API33 variant, so the same pair applies on every version.
     */
    public static final String[] PERMISSIONS_CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};
}
