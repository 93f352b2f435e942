/*
 * Hosts one LimitDiscountFragment in the fl_fragment container of the layout named by ContentView,
 * and gives the RefreshLimitActivity base the same title text the fragment gets.
 */
package com.drararia.sy233.home.welfare;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;

@ContentView(R.layout.activity_limit_discount)
public class LimitDiscountActivity extends RefreshLimitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_fragment, LimitDiscountFragment.newInstance(0, "限时折扣"));
            transaction.commit();
        }
    }

    @Override
    public String getPageTitle() {
        return "限时折扣";
    }
}
