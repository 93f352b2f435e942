/*
 * Wrapper holding one GameInfo in item; it is null until filled.
 */
package com.drararia.sy233.home.welfare.model;

import com.drararia.sy233.home.game.model.GameInfo;

/**
 * 单个游戏（带礼包）
 */
public class GameInfoParse {
    public GameInfo item;
}
