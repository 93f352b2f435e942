package cn.sy233.sdk;

import android.app.Activity;
import android.content.Context;

import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import usercenter.UserCenterSdk;

/**
 * The game SDK as a game calls it (the H5 game's bridge): set up with the game's key and channel,
 * pay for an item, report the role played.
 */
public class SYAPI {

    public static void init(Context context, String appKey, String channelId) {
        UserCenterSdk.getInstance().init(context, appKey, channelId);
    }

    /** price in fen. */
    public static void pay(Activity activity, String gameOrderId, int price, String itemCode, String itemName,
            IPayResultCallback callback) {
        UserCenterSdk.getInstance().pay(activity, gameOrderId, price, itemCode, itemName, callback);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
            String zoneId, String zoneName) {
        UserCenterSdk.getInstance().updateRoleData(activity, roleId, roleName, roleLevel, zoneId, zoneName);
    }
}
