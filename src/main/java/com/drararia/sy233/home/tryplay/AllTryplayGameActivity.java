/*
 * Screen that hosts the all-trial-games list fragment in fl_fragment, under a status prompt asking
 * the user to tap a game.
 */
package com.drararia.sy233.home.tryplay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

@ContentView(R.layout.activity_all_tryplay)
public class AllTryplayGameActivity extends BaseActivity{
    public static final int REQUEST_CODE=123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("点击要查看的游戏",1);
        showFragment();
    }
    /**
     * Removes any fragment already tagged all_try_play and adds a new one in the same transaction,
     * so a recreated activity ends up with one list in fl_fragment rather than two stacked copies.
     */
    private void showFragment(){
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        Fragment fragment=manager.findFragmentByTag("all_try_play");
        if(fragment!=null){
            transaction.remove(fragment);
        }
        fragment=new AllTryplayFragment();
        transaction.add(R.id.fl_fragment,fragment,"all_try_play");
        transaction.commit();
    }

    @Override
    public String getPageTitle() {
        return "所有试页面";
    }
}
