package com.drararia.sy233.home.usercenter.wallet;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/** For the wallet, month card and mystery box tests: the orders and money the stand-in holds. */
public final class WalletTestSupport {

    private WalletTestSupport() {
    }

    /** The orders of this kind that the app made on the stand-in, oldest first. */
    public static List<JSONObject> orders(AppServer server, String kind) {
        synchronized (server.store()) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject order : server.store().all("orders")) {
                if (kind.equals(order.getString("kind"))) {
                    found.add(order);
                }
            }
            return found;
        }
    }

    /** A user's field as the stand-in holds it (vMoney: balance, pMoney: platform coins). */
    public static long userMoney(AppServer server, String uid, String field) {
        synchronized (server.store()) {
            return server.store().byId("users", uid).getLongValue(field);
        }
    }
}
