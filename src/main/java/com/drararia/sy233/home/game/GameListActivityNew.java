/*
 * Hosts a GameListFragment as a standalone screen. onCreate sets the layout and PublicCache, then
 * setupFragment reads the list parameters, titles the toolbar from them and adds a fresh fragment.
 * The toolbar search opens the search screen, and onDestroy drops the parameters once the activity
 * is finishing.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.base.BaseActivity;

import gamelist.GameListFragment;

import navigation.Navigator;

/**
 * Description: 游戏列表框架 Activity
 */
public class GameListActivityNew extends BaseActivity {

    private static final String FRAGMENT_TAG = "fragment";
    public static final String PARAMS_KEY = "GameListParams";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_list);
        // Must run before setupFragment reads the parameters from PublicCache.
        PublicCache.init(this);

        setupFragment();
    }

    private void setupFragment() {
        // The params come in through PublicCache under PARAMS_KEY, and onDestroy removes them once
        // the screen closes (a turn keeps them).
        // Here the list is always shown standalone.
        GameListFragment.Params params = (GameListFragment.Params) PublicCache.getInstance().get(PARAMS_KEY);
        params.embedded = false;
        showStatus(params.title, 0x19);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After a configuration change the FragmentManager restores the old fragment under
        // FRAGMENT_TAG; removing it in the same transaction keeps a single list in the container.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // The fragment receives both the PublicCache key and the params object.
        transaction.add(R.id.fl_fragment, GameListFragment
                .newInstance(PARAMS_KEY, params), FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        if (view.getId() == R.id.toolbar_search) {
            Navigator.openSearch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CallbackBus.getInstance().unregister(className);
        if (isFinishing()) PublicCache.getInstance().remove(PARAMS_KEY);
    }

    @Override
    public String getPageTitle() {
        return null;
    }
}
