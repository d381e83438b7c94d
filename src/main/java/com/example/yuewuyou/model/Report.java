/*
 * Plain holder for one health-check report entry: an id, a numeric detection type with its display
 * string, and the detection time. It is read and written only through getters and setters, with no
 * validation.
 */
package com.example.yuewuyou.model;

/**
 * 体检报告model类
 *
 */
public class Report {

    private int id;

    private int detectionType;

    private String detectionTypeStr;

    /**
     * Stored as text exactly as received; it is never parsed into a date here.
     */
    private String detectionTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDetectionType() {
        return detectionType;
    }

    public void setDetectionType(int detectionType) {
        this.detectionType = detectionType;
    }

    public String getDetectionTypeStr() {
        return detectionTypeStr;
    }

    public void setDetectionTypeStr(String detectionTypeStr) {
        this.detectionTypeStr = detectionTypeStr;
    }

    public String getDetectionTime() {
        return detectionTime;
    }

    public void setDetectionTime(String detectionTime) {
        this.detectionTime = detectionTime;
    }

}
