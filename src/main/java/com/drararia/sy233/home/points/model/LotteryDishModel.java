/*
 * Lottery wheel data: plate image URL, remaining time and a list of win records, each naming the
 * prize and the winner's nickname and icon.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

public class LotteryDishModel {

    public String plateImgUrl = "";                      //抽奖盘图片
    public int remainTime;                          //剩余时间
    public List<LotteryRecordModel> lotteryRecordList =  Collections.emptyList();    //中奖纪录列表


    public class LotteryRecordModel {
        public String prizeName = "";        //奖品名称
        public String userNickname = "";     // 用户昵称
        public String userIcon = "";         //用户头像
    }


}
