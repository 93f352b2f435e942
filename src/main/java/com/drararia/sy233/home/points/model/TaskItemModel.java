/*
 * One task entry with id, serial and task numbers, name, points reward, completion count and
 * status; GetPointsModel.TaskModel groups these in its taskItemList.
 */
package com.drararia.sy233.home.points.model;

/**
 * 任务列表
 */
public class TaskItemModel {
    public String taskId = "";                          //任务id
    public int serialNumber;                    //任务序号
    public String taskName = "";                       //任务名称
    public int pointsValue;                     //可获得的积分值
    public int taskFinishCount;                 //任务完成次数
    public int taskStatus;                      //任务状态
    public int taskNumber;                      //任务编号

}
