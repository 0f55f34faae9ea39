/*
 * Carries the result of a version check: whether an update exists, whether the package is full or
 * incremental, where to download it, and its version number and description. Every field is a
 * plain String that stays null until its setter runs. The class does no parsing, checking or
 * conversion of any value.
 */
package cn.zendatec.zmn.bean;

/**
 * 版本检测结果：responseCode "0" 有更新、"1" 已是最新；uploadFlag "1" 全量apk、"2" 增量zip
 */
public class CheckDownloadResBean {
    private String errorMessage;
    /**
     * Kept as text like every field here, so codes are compared as strings, and the field is null
     * until set.
     */
    private String responseCode;
    private String uploadFlag;
    /**
     * Download location of the package whose kind uploadFlag gives.
     */
    private String url;
    private String downFlag;
    private String openId;
    private String versionNo;
    private String versionType;
    private String description;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(String uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownFlag(String downFlag) {
        this.downFlag = downFlag;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
