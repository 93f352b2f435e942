/*
 * Plain data: a province name and its cities, each city holding a name and a list of district
 * names.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

/**
 * 省份（含城市和区县），读自 assets/province.json，供收货地址的地区选择
 */
public class ProvinceModel {
    private String name = "";
    /**
     * Collections.emptyList() is immutable, so an unset list can be read but adding to it throws;
     * replace it through setCity instead.
     */
    private List<CityModel> city = Collections.emptyList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityModel> getCity() {
        return city;
    }

    public void setCity(List<CityModel> city) {
        this.city = city;
    }

    /**
     * 选择器上显示的文字
     */
    public String getPickerViewText() {
        return name;
    }

    /**
     * 城市及其区县
     */
    public static class CityModel {
        private String name = "";
        /**
         * Same as city: an immutable empty list until setArea replaces it.
         */
        private List<String> area = Collections.emptyList();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
