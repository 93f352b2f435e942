/*
 * Holds one information item's data as public, mutable fields that callers read and assign
 * directly. The constructor fills the text fields with empty strings and the two picture lists
 * with empty lists, so a fresh object can be read without null checks on those fields. copyValues
 * then lets one instance take over another's contents.
 */
package com.drararia.sy233.home.information.model;

import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.Collections;
import java.util.List;

public class InformationModel {
    public String  kind;//资讯类型
    //发表日期
    public long publishDate;
    //标题
    public String title;
    //ID
    public String informId;
    //种类ID
    public String informTypeId;
    //种类名称
    public String informName ;
    //正文
    public String content;
    //简介
    public String summary;
    //封面图片 列表
    public List<String> coverPicturePath;
    //图片集
    public List<String> imgList;
    //显示次数
    public int showCount;
    //视频路径
    public String videoPath;

    //视频图标路径
    public String videoIcon;
    //视频大小
    public int videoSize;
    //视频时间长度
    public int videoDuration;
    //回复数量
    public int replyCount;
    //是否热门
    public boolean isHot;

    //点赞数量
    public int likes;
    //播放次数
    public int playCount;
    //是否已赞
    public boolean likedState;
    //关注状态
    public int attentionState;

    public boolean collectState;
    public boolean isSelf;
    public boolean recycler;
    //用户
    public UserInfo user;
    //是否选中
    public boolean isSelect;
    public GameInfo games;
    public boolean isStatistics;
    public String shareUrl = "";

    /**
     * Numeric and boolean fields keep their Java defaults of 0 and false, and user and games stay
     * null. The lists from Collections.emptyList() cannot be modified, so code that fills them
     * must assign a new list rather than add to these.
     */
    public InformationModel(){
        kind="";
        title="";
        informId="";
        informTypeId="";
        informName ="";
        content="";
        summary="";
        coverPicturePath= Collections.emptyList();
        imgList = Collections.emptyList();
        videoPath="";
        videoIcon = "";
    }

    /**
     * Assigns field by field from info, so passing null throws NullPointerException at the first
     * read. The lists, user and games are assigned by reference, so both objects share them
     * afterwards and a change to one list shows in the other.
     */
    public void copyValues(InformationModel info){
        kind = info.kind;
        publishDate = info.publishDate;
        title = info.title;
        informId = info.informId;
        informTypeId = info.informTypeId;
        informName = info.informName;
        content =  info.content;
        summary = info.summary;
        coverPicturePath = info.coverPicturePath;
        imgList  = info.imgList;
        showCount= info.showCount;
        videoPath = info.videoPath;
        videoIcon = info.videoIcon;
        videoSize = info.videoSize;
        videoDuration =  info.videoDuration;
        replyCount = info.replyCount;
        isHot = info.isHot;
        likes = info.likes;
        playCount = info.playCount;
        likedState = info.likedState;
        attentionState = info.attentionState;
        collectState = info.collectState;
        isSelf  = info.isSelf;
        user = info.user;
        isSelect = info.isSelect;
        games = info.games;
        shareUrl = info.shareUrl;

    }

}
