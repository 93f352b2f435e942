/*
 * Limited-time discount event data behind plain getters and setters: picture, description, and
 * begin and end times as longs. pic and desc start as "" rather than null, while the times start
 * at 0.
 */
package com.drararia.sy233.home.welfare.model;

import java.io.Serializable;

/**
 * 限时折扣活动：图片、说明和起止时间
 */
public class DiscountEventInfo implements Serializable {
    private String pic = "";
    private String desc = "";
    private long beginDate;
    private long endDate;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
