/*
 * Lists the ways to earn points: flags for the daily question, daily code and lottery, and a task
 * list whose entries each group TaskItemModel items.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

public class GetPointsModel {
    public boolean dailyQuestion;
    public boolean dailyCode;
    public boolean lottery;
    public List<TaskModel> taskList = Collections.emptyList();        //任务列表

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * GetPointsModel.
     */
    public class TaskModel {
        public int taskType;                           //任务类型
        public int taskNumber;                         //任务编号
        public int taskFinishCount;                    //任务完成数量
        public int consumeAmount;                      //消费金额
        public List<TaskItemModel> taskItemList = Collections.emptyList(); //任务详细信息列表

    }
}
