/*
 * Describes one trial game for a pinyin-indexed list. getTarget supplies the game name as the
 * target text, and the JSON key id fills gameId.
 */
package com.drararia.sy233.home.tryplay.model;

import com.alibaba.fastjson.annotation.JSONField;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import common.Targetable;

import java.io.Serializable;

public class TryplayModel extends BaseIndexPinyinBean implements Targetable, Serializable {
    public String gameName = "";

    public String gameIcon = "";

    /**游戏id*/
    @JSONField(name = "id")
    public String gameId = "";

    @Override
    public String getTarget() {
        return gameName;
    }
}
