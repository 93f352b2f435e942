/*
 * Plain record of one server: id, name, description and open time.
 */
package com.drararia.sy233.home.game.model;

/**
 * 新开服务器
 */

public class GameNewServerModel {
    public String serviceId = "";
    public String serviceName = "";
    public String serviceDesc = "";
    public long opentime;
}
