/*
 * Holds the name, description and start and end times of a course reminder written to the system
 * calendar. The times are kept as text. This class does no parsing and no check that the end comes
 * after the start.
 */
package cn.zendatec.zmn.bean;

/**
 * 课程日历提醒参数，时间格式 yyyy-MM-dd HH:mm:ss
 */
public class LiveCalendarReminderBean {
    private String courseName;
    private String courseDesc;
    private String startTime;
    private String endTime;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
