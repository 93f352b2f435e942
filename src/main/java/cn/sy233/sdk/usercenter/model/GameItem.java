package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/** What the game asks the player to pay for: its order id, the item, and the price in fen. */
public class GameItem implements Serializable {
    static final long serialVersionUID = 1L;

    public String gameOrderId = "";
    public String itemCode = "";
    public String itemName = "";
    public int price;
}
