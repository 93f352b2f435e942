package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/** The game's customer service: its QQ number and phone. */
public class CustomServerModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String cQQ = "";
    public String cTel = "";
}
