/*
 * Hosts the community module list: onCreate titles the page "版块" and adds a ModuleListFragment
 * built with 0 and "社区版块" into R.id.fl_fragment. Toolbar search clicks open
 * CommunitySearchActivity.
 */
package com.drararia.sy233.home.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.search.CommunitySearchActivity;

@ContentView(R.layout.activity_module_recommend)
public class ModuleRecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("版块", 9);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment fills R.id.fl_fragment from the activity layout.
        ft.add(R.id.fl_fragment, ModuleListFragment.newInstance(0, "社区版块"));
        ft.commit();
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()) {
            // Only the toolbar search button gets extra handling beyond the base class.
            case R.id.toolbar_search:
                //跳转至社区搜索页
                startActivity(new Intent(this, CommunitySearchActivity.class));
                break;
        }
    }

    @Override
    public String getPageTitle() {
        return "社区版块页面";
    }
}
