/*
 * Read-only model of one splash image: Gson fills the fields from the JSON keys ID, UpdateTime,
 * StartTime, EndTime and DownloadUrl, and the class offers only getters. The times stay as
 * strings, so any date comparison has to parse them first.
 */
package com.selritia.ydt.ui.splashscreen;

import com.google.gson.annotations.SerializedName;

/**
 * 一张启动图：更新时间为 yyyy-MM-dd HH:mm:ss，起止日期为 yyyy-MM-dd
 */
public class SplashScreenImageModel {

    @SerializedName("ID")
    private long id;

    @SerializedName("UpdateTime")
    private String updateTime;

    @SerializedName("StartTime")
    private String startTime;

    @SerializedName("EndTime")
    private String endTime;

    @SerializedName("DownloadUrl")
    private String downloadUrl;

    public long getId() {
        return id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
