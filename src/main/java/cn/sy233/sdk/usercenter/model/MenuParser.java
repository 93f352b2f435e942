package cn.sy233.sdk.usercenter.model;

import java.util.List;

/** The reply of sdkmenu: the server's menu entries. */
public class MenuParser {
    public List<MenuItem> menu;
}
