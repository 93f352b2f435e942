package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * The game that started the SDK: its key at the platform and its channel, sent with every SDK
 * request.
 */
public class GameInfo implements Serializable {
    static final long serialVersionUID = 1L;

    public String appKey = "";
    public String channelId = "";
}
