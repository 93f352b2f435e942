/*
 * Hosts a GiftTabFragment under a toolbar whose action button leads to the user's gifts. Tapping
 * the search area opens GiftSearchActivity with action 1. The toolbar button opens MyGiftsActivity
 * when isStateShown is true and otherwise asks the user to log in. The toolbar state code starts
 * at DataManager's download count and is updated later through the "setDownCount" callback, which
 * is why the activity registers with CallbackManager.
 */
package com.drararia.sy233.home.welfare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.search.GiftSearchActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.MyGiftsActivity;

/**
 * 礼包中心
 */
@ContentView(R.layout.activity_gift_center)
public class GiftCenterActivity extends BaseActivity {


    /**
     * Created on the first tap that needs it and reused on later taps.
     */
    private Dialog loginDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CallbackManager.getInstance().register(this);
        showStatusFull("礼包中心", "", "我的礼包", 81);
        // Seeds the state code before any "setDownCount" callback arrives.
        showStateCode(DataManager.getInstance(this).getDownloadCount());
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_fragment, GiftTabFragment.newInstance(0, "礼包中心"));
            transaction.commit();
        }
    }


    @ViewClick(values = {R.id.ll_search_layout})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.ll_search_layout:
                Intent intent = new Intent(this, GiftSearchActivity.class);
                intent.putExtra("action", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()) {
            case R.id.toolbar_commit:
                // A false isStateShown is treated as not logged in and leads to the login prompt.
                if (isStateShown()) {
                    startActivity(new Intent(this, MyGiftsActivity.class));
                } else {
                    if (loginDialog == null)
                        loginDialog = DialogUtils.createConfirmDialog(this, "您还没有登录，是否立即去登录？", true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // Only button index 0 opens LoginActivity; any other
                                        // choice starts nothing.
                                        if (i == 0)
                                            startActivity(new Intent(GiftCenterActivity.this, LoginActivity.class));
                                    }
                                });
                    loginDialog.show();
                }
                break;
        }
    }

    /**
     * Overridden only to give the base method a callback id; it forwards the code unchanged.
     */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int code) {
        super.showStateCode(code);
    }

    @Override
    public String getPageTitle() {
        return "礼包中心页面";
    }
}
