/*
 * Reports the success or failure message of a system calendar event operation.
 */
package cn.zendatec.zmn.Interface;

/**
 * 系统日历事件操作结果
 */
public interface CalendarEventInterface {
    void success(String message);

    void fail(String message);
}
