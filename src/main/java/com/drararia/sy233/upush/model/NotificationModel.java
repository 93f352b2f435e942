package com.drararia.sy233.upush.model;

/**
 * [推送消息]
 */
public class NotificationModel {

    public String title = ""; //标题
    public String text = ""; //文本
    public String icon = ""; //图标
    public long date; //接收日期/时间
    public String id = ""; //消息ID
    public int type; //消息分类
    public int action; //消息响应动作
    public String param = ""; //响应参数
    public int msgId = 0;

}
