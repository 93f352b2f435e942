/*
 * Serializable splash ad: image path, target URL, game id, an integer times value and a timestamp.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

public class SplashADModel implements Serializable {
    public String adPicPath = "";
    public String adUrl = "";
    public String gameId = "";
    public int adTimes;
    //记录存在的时间
    public long timeMillis;
}
