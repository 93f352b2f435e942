/*
 * Holds one group announcement and fills its title and content from either a JSON string or plain
 * text.
 */
package com.drararia.sy233.jchat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAnnouncementModel {
    public int version;
    public int announceID;
    public long crateTime;
    public String title = "";
    public String content = "";
    public boolean isTop;


    /**
     * 尝试把字符串按json结构转换;
     * 不是json就原样保存, 标题取内容的前30个字符;
     * 同时设置标题和内容
     */
    public void setMsgAndTitle(String content){
        JSONObject jsonObject = null;
        try {
            // A parse failure leaves jsonObject null, which selects the plain-text branch below.
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
        }
        if(jsonObject!=null){
            // A missing key yields an empty string, so JSON without "title" gets an empty title
            // rather than one cut from the content.
            this.title = jsonObject.optString("title");
            this.content = jsonObject.optString("content");
        }else{
            int titleLe=30;
            this.content = content;
            // A 5-character text keeps all 5 as the title, while a 50-character text keeps
            // characters 0 to 29.
            this.title = this.content.substring(0,this.content.length()<titleLe?this.content.length():titleLe);
        }
    }
}
