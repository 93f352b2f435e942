/*
 * Maps one analytics event to the ReportEvent table through the publiccache Column annotations.
 * Text fields default to empty strings and counters to 0, so a new instance needs only its own
 * fields set. eventParams is the only field that starts null.
 */
package com.drararia.sy233.analytics.model;

import com.drararia.custom_library.publiccache.Column;
import com.drararia.custom_library.publiccache.Table;

import java.util.Map;

/**
 * 功能描述:  上报事件数据库映射实体
 */
@Table(name = "ReportEvent")
public class ReportEvent {
    /**
     * Declared isId, so it is the row key. As a primitive it reads 0 until it is set.
     */
    @Column(name = "id", isId = true)
    public long id;

    //创建时间的时间戳
    @Column(name = "time")
    public long time = 0;

    //事件类型
    @Column(name = "type")
    public int type;

    //页面的名称
    @Column(name = "activityName")
    public String activityName = "";

    //标签的名称
    @Column(name = "pagerName")
    public String pagerName = "";

    //打开次数
    @Column(name = "openCount")
    public int openCount = 0;

    //打开时长
    @Column(name = "duration")
    public long duration = 0;

    //事件ID
    @Column(name = "eventId")
    public String eventId = "";

    //事件参数
    @Column(name = "eventParams")
    public Map<String, Object> eventParams;

    //事件时长
    @Column(name = "eventDuration")
    public int eventDuration = 0;

    //上传的状态
    @Column(name = "state")
    public int state = 0;
    //记录当前提交失败次数
    @Column(name = "errorCount")
    public int errorCount = 0;

    /**
     * Prints every column except errorCount, so two events that differ only in failed submissions
     * print the same.
     */
    @Override
    public String toString() {
        return "ReportEvent{" +
                "id=" + id +
                ", time=" + time +
                ", type=" + type +
                ", activityName='" + activityName + '\'' +
                ", pagerName='" + pagerName + '\'' +
                ", openCount=" + openCount +
                ", duration=" + duration +
                ", eventId='" + eventId + '\'' +
                ", eventParams=" + eventParams +
                ", eventDuration=" + eventDuration +
                ", state=" + state +
                '}';
    }
}
