/*
 * Hosts an InformationFragment for one game, titled with the game's name from the intent.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.information.InformationFragment;

/**
 * 一个游戏的资讯：标题为 intent 的 "gameName"，列表参数由调用方放在公共缓存的 "InformationListParams" 下
 */
@ContentView(R.layout.activity_game_list)
public class GameInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gameName = getIntent().getStringExtra("gameName");
        // For example, "X" gives the title "X资讯", and a missing name gives "资讯".
        showStatus(gameName == null ? "资讯" : gameName + "资讯", 1);
        // Adds the fragment only on a fresh start: after recreation the fragment manager restores
        // the "information" fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_fragment, InformationFragment.newInstance(), "information");
            transaction.commit();
        }
    }

    @Override
    public String getPageTitle() {
        return "游戏资讯";
    }
}
