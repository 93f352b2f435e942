package com.drararia.sy233.analytics.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 功能描述:  玩家游戏信息
 */
@Table(name = "eventinfo")
public class EventInfo {
    //游戏Id
    @Column(name = "gameId")
    public String gameId;
    //游戏包名
    @Column(isId = true, name = "packageName")
    public String packageName;
    //游戏版本号
    @Column(name = "gameVersion")
    public String gameVersion;
    //游戏包大小
    @Column(name = "gameSize")
    public int gameSize;
    //开始时间
    @Column(name = "beginTime")
    public String beginTime;
    //结束时间
    @Column(name = "endTime")
    public String endTime;
    //所处页面的名称
    @Column(name = "activityName")
    public String activityName;
    //网络
    @Column(name = "useNetWork")
    public String useNetWork;
}
