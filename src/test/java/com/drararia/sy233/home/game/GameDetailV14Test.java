package com.drararia.sy233.home.game;

import static com.drararia.sy233.AppTestSupport.waitForText;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.game.model.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * GameDetailActivityV14, which nothing in the app starts: started directly with a game that
 * carries only its id, it shows the game's name from the server's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailV14Test {
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheGameFromTheServer() {
        GameInfo game = new GameInfo();
        game.gameId = "101";
        game.gameDesc = "";
        game.screenshot = "[]";
        PublicCache.getInstance().put(GameDetailActivityV14.GAME_INFO_KEY, game);
        GameDetailActivityV14 detail = Robolectric.buildActivity(GameDetailActivityV14.class).setup().get();
        waitForText(detail.getWindow().getDecorView(), "星海远征");
    }
}
