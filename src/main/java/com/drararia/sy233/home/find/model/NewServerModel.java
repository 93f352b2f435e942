/*
 * Holds one group of the server-opening table: an open time and the game servers opening then.
 * Each server is a ServicesBean with its own id, name, description and open time, and its game's
 * id, name, icon and discount text. Every String field starts as "" and the list starts empty, so
 * a fresh object returns no nulls, though the setters can still store null. Both classes are
 * Serializable so a whole group can be serialized.
 */
package com.drararia.sy233.home.find.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新开服：一个开服时间和该时间开服的游戏服务器
 */
public class NewServerModel implements Serializable {

    /**
     * Starts as "" rather than null.
     */
    private String opentime = "";
    /**
     * setServices stores the caller's list reference itself, so later changes to that list show
     * here.
     */
    private List<ServicesBean> services = new ArrayList<>();

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public List<ServicesBean> getServices() {
        return services;
    }

    public void setServices(List<ServicesBean> services) {
        this.services = services;
    }

    /**
     * This class must also be Serializable, because the outer object's list holds these and
     * serializing a group would otherwise fail with NotSerializableException.
     */
    public static class ServicesBean implements Serializable {
        private String serviceId = "";
        private String serviceName = "";
        private String serviceDesc = "";
        private String gameId = "";
        private String gameName = "";
        private String gameIcon = "";
        private String gameDiscount = "";
        /**
         * Each server keeps its own open time besides the group's opentime.
         */
        private String opentime = "";
        /**
         * Starts false, so every server is visible unless this is set.
         */
        private boolean hide;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceDesc() {
            return serviceDesc;
        }

        public void setServiceDesc(String serviceDesc) {
            this.serviceDesc = serviceDesc;
        }

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public void setGameIcon(String gameIcon) {
            this.gameIcon = gameIcon;
        }

        public String getGameDiscount() {
            return gameDiscount;
        }

        public void setGameDiscount(String gameDiscount) {
            this.gameDiscount = gameDiscount;
        }

        public String getOpentime() {
            return opentime;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        /** A placeholder cell that pads a two-column row; it is not shown. */
        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }
    }
}
