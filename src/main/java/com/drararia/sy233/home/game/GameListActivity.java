/*
 * Opens a game list whose settings a caller left in the shared PublicCache under PARAMS_KEY. The
 * config's remark becomes the title, and a single GameTagListFragment fills fl_fragment; it is
 * given that same cache key and this page's title. The toolbar's search button opens game search,
 * and the activity receives download-count callbacks while it is alive. The cached config is
 * dropped only when the activity is really finishing.
 */
package com.drararia.sy233.home.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.search.GameSearchActivity;

/**
 * 游戏列表：调用方把 {@link GameTagListFragment.GameListConfig} 放在公共缓存 {@link #PARAMS_KEY} 下再打开本页，
 * 列表由 {@link GameTagListFragment} 按该配置加载（有标签时可切换标签，没有时按更新/折扣/下载排序）。
 */
@ContentView(R.layout.activity_game_list)
public class GameListActivity extends BaseActivity {

    public static final String PARAMS_KEY = "GameListParams";
    private static final String FRAGMENT_TAG = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameTagListFragment.GameListConfig config =
                (GameTagListFragment.GameListConfig) PublicCache.getInstance().get(PARAMS_KEY);
        // Without a cached config the title stays empty rather than null.
        String title = "";
        if (config != null) {
            // its openers' heading: with tags, their kind, which holds whichever tag is picked
            title = config.remark;
        }
        showStatus(title, 0x19);
        CallbackManager.getInstance().register(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After a recreation the fragment manager has already restored the old list under
        // FRAGMENT_TAG; removing it in the same transaction before adding a fresh one keeps
        // exactly one list in the container.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.add(R.id.fl_fragment, GameTagListFragment.newInstance(0, PARAMS_KEY, getPageTitle()), FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        if (view.getId() == R.id.toolbar_search) {
            startActivity(new Intent(this, GameSearchActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy caused by a configuration change is not finishing, so the config stays cached
        // for the recreated activity to read again.
        if (isFinishing()) PublicCache.getInstance().remove(PARAMS_KEY);
        CallbackManager.getInstance().unregister(this);
    }

    /** The download count on the bar, as each download starts or ends (registered in onCreate). */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int count) {
        super.showStateCode(count);
    }

    @Override
    public String getPageTitle() {
        return "游戏列表";
    }
}
