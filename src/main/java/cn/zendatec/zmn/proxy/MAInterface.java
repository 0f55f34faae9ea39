/*
 * Joins the permission and activity-result callbacks so one object receives both.
 */
package cn.zendatec.zmn.proxy;

public interface MAInterface extends PermissionInterface,ActivityResultBackInterface{

}
