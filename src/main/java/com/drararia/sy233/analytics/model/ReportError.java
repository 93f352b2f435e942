/*
 * Maps one error report to the ReportError table, keyed by id, with time, message, upload state
 * and a failure count that starts at 0.
 */
package com.drararia.sy233.analytics.model;

import com.drararia.custom_library.publiccache.Column;
import com.drararia.custom_library.publiccache.Table;

/**
 * 错误上报数据库对象
 */
@Table(name = "ReportError")
public class ReportError {
    @Column(name = "id", isId = true)
    public long id;

    @Column(name = "time")
    public long time;

    @Column(name = "errorMsg")
    public String errorMsg;

    /**
     * 上传的状态
     */
    @Column(name = "state")
    public int state;

    @Column(name = "errorCount")
    public int errorCount = 0;
}
