package com.drararia.sy233.home.welfare;

import android.content.Context;
import android.content.Intent;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;

/**
 * Opens a game's page: the reservation page for a game open for reservation (gameStatus 5), else
 * the game detail; the game goes to the page through the public cache ("DetailGameInfo").
 */
public final class GameDetailNavigator {

    private GameDetailNavigator() {
    }

    public static void open(Context context, GameInfo gameInfo) {
        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
        context.startActivity(new Intent(context, gameInfo.gameStatus == 5
                ? ReservationDetailActivity.class : GameDetailActivityNew.class));
    }
}
