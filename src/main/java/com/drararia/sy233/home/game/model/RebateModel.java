/*
 * Rebate record: amount, times, type, game info, status, order id and the prizes chosen for it.
 * The prizes are SelectPrize items that a MultiSelectPopup can list. getRebateStr turns them into
 * display text. SelectSubAccount offers game roles to the same popup, and ResultOrderNo carries an
 * order number with an apply flag and a maximum amount.
 */
package com.drararia.sy233.home.game.model;

import popup.MultiSelectPopup;

import java.util.Collections;
import java.util.List;

public class RebateModel {
    //返利类型：0单次，1每日单，2每日多
    public static final int SINGLE = 0;
    /**
     * Values for the type field, listed in the comment above.
     */
    public static final int SINGLE_DAY = 1;
    public static final int MULIT_DAY = 2;
    //返利金额
    public int money;
    //返利时间
    public long createTime;
    public String id = "";
    public String title = "";
    public int maxMoney;
    //记录返利id
    public String rebateId = "";
    public String nickname = "";
    //礼物对象
    public List<SelectPrize> giftList = Collections.EMPTY_LIST;
    //返利说明
    public String content = "";
    //返利汇总
    public String desc = "";
    //返利时间
    public long endTime;
    public long startTime;
    public int type;
    //游戏id
    public String gameId = "";
    public String gameName = "";
    public String gameIcon = "";
    public String receiveGiftDesc = "";
    public String receiveTimeDesc = "";
    //返利多条拼接
    public String giftContent = "";
    public int prizeCount;
    //申请状态
    public int status;
    //订单id
    public String orderId = "";
    //充值客服
    public String txService = "";

    /**
     * Delegates to the static overload with this record's giftList.
     */
    public String getRebateStr(boolean isMulit) {
        return getRebateStr(giftList, isMulit);
    }

    /**
     * Appends each prize's giftDesc in list order. With isMulit set, a newline goes between
     * entries but not after the last: ["A","B"] gives "A\nB", or "AB" when isMulit is false. A
     * null or empty list gives "".
     */
    public static String getRebateStr(List<SelectPrize> giftList, boolean isMulit) {
        StringBuffer rebateStrs = new StringBuffer();
        if (null != giftList) {
            for (int i = 0; i < giftList.size(); i++) {
                rebateStrs.append(giftList.get(i).giftDesc);
                if (isMulit && i < giftList.size() - 1) {
                    rebateStrs.append("\n");
                }
            }
        }
        return rebateStrs.toString();
    }

    /**
     * Prize choice for the multi-select popup. The popup title is the prize description.
     */
    public static class SelectPrize extends MultiSelectPopup.SelectableItem {
        public String giftId = "";
        public String giftDesc = "";

        @Override
        public String getTitle() {
            return giftDesc;
        }
    }

    /**
     * Sub-account choice for the multi-select popup. The title combines role and server, e.g.
     * roleName "Hero" and serverName "S1" give "Hero(S1)".
     */
    public static class SelectSubAccount extends MultiSelectPopup.SelectableItem {

        public String sonId = "";
        public String roleName = "";
        public String roleId = "";
        public String serverName = "";

        @Override
        public String getTitle() {
            return roleName + "(" + serverName + ")";
        }
    }

    /**
     * Result carrying an order number, whether it was applied and the maximum amount.
     */
    public static class ResultOrderNo {
        public String txNumber = "";
        public boolean isApply;
        public int maxMoney;
    }
}
