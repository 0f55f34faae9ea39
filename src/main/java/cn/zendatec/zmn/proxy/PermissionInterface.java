package cn.zendatec.zmn.proxy;

/**
 * Called after a permission request for the given code has been handled.
 */
public interface PermissionInterface {
    void onAfterApplyAllPermission(int requestCode);
}
