/*
 * One purchase record: goods name, price and creation date, each defaulting to empty text.
 */
package com.drararia.sy233.home.vip.model;

public class RecordModel {
    public String goodsName="";
    public String curPrice = "";
    public String createDate = "";
}
