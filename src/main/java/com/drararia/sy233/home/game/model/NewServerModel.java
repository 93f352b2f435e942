/*
 * A plain data holder for a server entry: id, name, description and opening time.
 */
package com.drararia.sy233.home.game.model;

public class NewServerModel {

    public String serviceId = "";
    public String serviceName = "";
    public String serviceDesc = "";
    public long opentime;
}
